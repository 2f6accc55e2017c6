/*
 * Builds one process-wide client from a builder that is given the socket factory of a TLS context;
 * getInstance uses double-checked locking on the volatile instance field so concurrent first
 * callers construct it only once.
 */
package app.net.http.client;

import d.v;

import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

public class SecureHttpClient {
    public v client;
    public static volatile SecureHttpClient instance = null;

    public SecureHttpClient() {
        v.b_2 builder = new v.b_2();
        // The socket factory must be set on the builder before a() produces the client, or the
        // client is built without it.
        this.configureSsl(builder);
        client= builder.a();
    }

    public static SecureHttpClient getInstance() {
        if (instance == null) {
            synchronized (SecureHttpClient.class) {
                if (instance == null) {
                    instance = new SecureHttpClient();
                }
            }
        }
        return instance;
    }

    public final void configureSsl(v.b_2 builder) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate checks apply
            sc.init(null, null, new SecureRandom());
            builder.a(sc.getSocketFactory());
        } catch (Exception e) {
            // keep the builder's default socket factory
        }

    }
    public v getClient(){
        return this.client;
    }
}
