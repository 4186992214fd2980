/*
 * SentryTransportConnection, used through the HttpConnection interface, follows a 302 to its
 * Location header and reports the final response. The code, body and length checked here all come
 * from /stc/final, not from the redirect.
 */
package com.pelravo.js_view_app.util.http;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class SentryTransportConnectionTest {

    @Test
    public void followsRedirectsToTheFinalResponse() throws Exception {
        LocalServer.handle("/stc/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", LocalServer.baseUrl() + "/stc/final");
            // The redirect has an empty body and a null content type; only the Location header
            // matters here.
            LocalServer.reply(exchange, 302, null, new byte[0]);
        });
        LocalServer.handle("/stc/final", exchange ->
                LocalServer.reply(exchange, 200, "text/plain", "arrived".getBytes(StandardCharsets.UTF_8)));

        HttpConnection connection = new SentryTransportConnection(new URL(LocalServer.baseUrl() + "/stc/moved"));
        assertEquals(200, connection.getResponseCode());
        assertEquals("arrived", new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // The length is that of "arrived", 7 bytes in UTF-8, which confirms it comes from the
        // final response.
        assertEquals(7, connection.getContentLength());
        connection.disconnect();
    }
}
