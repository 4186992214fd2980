/*
 * OkHttpConnection puts an HttpURLConnection-like surface on OkHttpClient. Request method,
 * repeated headers and a body written to the output stream are sent only when a response getter
 * first asks. The response code, body, length and headers come from that single exchange. A failed
 * send leaves mResponse null, so every later getter tries again.
 */
package com.pelravo.jsviewhttpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpConnectionTest {

    /**
     * Registered once for the class; the echo lets the test see exactly what the connection sent.
     */
    @BeforeClass
    public static void echoServer() throws Exception {
        // Echoes the method, the X-Tag header values and the body; answers 201 with two Set-Cookie headers.
        LocalServer.handle("/okhttp-echo", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "a=1");
            // The second cookie is added under a lower-case name, and the test later reads both
            // values from one list under "SET-COOKIE".
            exchange.getResponseHeaders().add("set-cookie", "b=2");
            // For the first test this produces "PUT [one, two] payload": the method, the list of
            // X-Tag values and the body.
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().get("X-Tag") + " "
                    + new String(LocalServer.body(exchange), StandardCharsets.UTF_8);
            LocalServer.reply(exchange, 201, "text/plain", echo.getBytes(StandardCharsets.UTF_8));
        });
    }

    @Test
    public void postSendsBodyAndHeadersAndReadsTheResponse() throws Exception {
        OkHttpConnection connection = new OkHttpConnection(new OkHttpClient(), new URL(LocalServer.baseUrl() + "/okhttp-echo"));
        connection.setRequestMethod("PUT");
        connection.addRequestProperty("X-Tag", "one");
        // addRequestProperty keeps both values for X-Tag instead of replacing the first.
        connection.addRequestProperty("X-Tag", "two");
        // The body is written before any getter, so it is part of the deferred request.
        connection.getOutputStream().write("payload".getBytes(StandardCharsets.UTF_8));

        // Nothing is sent before a response getter asks.
        assertNull(connection.getHeaderField("Content-Type"));
        assertEquals(201, connection.getResponseCode());
        String text = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("PUT [one, two] payload", text);
        // The echo is ASCII, so its character count equals the byte count that the content length
        // reports.
        assertEquals(text.length(), connection.getContentLength());
        // The lookup uses a different letter case than either header sent, and both values come
        // back in their sent order.
        assertEquals(Arrays.asList("a=1", "b=2"), ((List<?>) connection.getHeaderFields().get("SET-COOKIE")));
        connection.disconnect();
    }

    @Test
    public void failedSendThrowsAndTheNextGetterTriesAgain() throws Exception {
        // No server listens on port 1, so every attempt fails to connect.
        OkHttpConnection connection = new OkHttpConnection(new OkHttpClient(), new URL("http://127.0.0.1:1/okhttp-echo"));
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                connection.getResponseCode();
                fail("no server on port 1");
            } catch (IOException expected) {
                // A failed attempt stores no response, which is why the second loop round sends
                // again and throws again rather than reusing a result.
                assertNull(connection.mResponse);
            }
        }
    }
}
