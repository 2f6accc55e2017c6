/*
 * Stand-in for a shrunk HTTP client class that cannot be had: it keeps only what SecureHttpClient
 * calls. The builder keeps the socket factory it is given; a() builds a client that holds it.
 */
package d;

import javax.net.ssl.SSLSocketFactory;

public class v {
    public final SSLSocketFactory sslSocketFactory;

    v(b_2 builder) {
        this.sslSocketFactory = builder.sslSocketFactory;
    }

    public static class b_2 {
        SSLSocketFactory sslSocketFactory;

        public b_2 a(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public v a() {
            return new v(this);
        }
    }
}
