/*
 * Checks that SecureHttpClient returns the same instance every time, that getClient returns the
 * stored client, and that this client has an SSL socket factory.
 */
package app.net.http.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class SecureHttpClientTest {

    @Test
    public void oneClientIsBuiltOnceWithATlsSocketFactory() {
        SecureHttpClient first = SecureHttpClient.getInstance();
        assertSame(first, SecureHttpClient.getInstance());
        assertSame(first.client, first.getClient());
        assertNotNull(first.getClient().sslSocketFactory);
    }
}
