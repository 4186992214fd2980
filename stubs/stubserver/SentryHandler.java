/*
 * Received items pile up in one static list for the life of the JVM, across all requests and
 * tests, and items() hands out copies taken under that list's lock.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the crash-report (Sentry) server's envelope endpoint, POST
 * {@code /api/<project>/envelope/}, which a DSN such as {@code http://key@127.0.0.1/1} points at.
 * Each envelope (gzip-compressed when the request says so) is split into its items: a header line,
 * then each item's header line and payload (its {@code length} bytes, or up to the next newline).
 * Every item is recorded with its header and payload; the answer is an empty 200.
 */
public final class SentryHandler implements HttpHandler {
    public static final String PREFIX = "/api/";

    /** One envelope item as received: its header (type, filename, ...) and payload. */
    public static final class Item {
        public final JSONObject header;
        public final byte[] payload;

        Item(JSONObject header, byte[] payload) {
            this.header = header;
            this.payload = payload;
        }

        public String type() {
            return header.optString("type");
        }

        public String payloadText() {
            return new String(payload, StandardCharsets.UTF_8);
        }
    }

    private static final List<Item> items = Collections.synchronizedList(new ArrayList<>());

    /** Registers the handler on the local server (starting it if needed). */
    public static void register() throws IOException {
        LocalServer.handle(PREFIX, new SentryHandler());
    }

    /** A copy of the items received so far, in the order they came. */
    public static List<Item> items() {
        synchronized (items) {
            return new ArrayList<>(items);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // A real Sentry server checks the DSN's public key and the project id. This stub accepts
        // any project in the path and reads no authentication at all.
        byte[] body = LocalServer.body(exchange);
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        try {
            // The envelope header line (event id, DSN, SDK) is skipped; the items follow.
            int pos = lineEnd(body, 0) + 1;
            while (pos < body.length) {
                int end = lineEnd(body, pos);
                String line = new String(body, pos, end - pos, StandardCharsets.UTF_8).trim();
                pos = end + 1;
                if (line.isEmpty()) {
                    continue;
                }
                JSONObject header = new JSONObject(line);
                int payloadEnd = header.has("length") ? Math.min(body.length, pos + header.getInt("length")) : lineEnd(body, pos);
                items.add(new Item(header, Arrays.copyOfRange(body, pos, payloadEnd)));
                pos = payloadEnd + 1;
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 400, null, new byte[0]);
            return;
        }
        LocalServer.reply(exchange, 200, null, new byte[0]);
    }

    private static int lineEnd(byte[] data, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == '\n') {
                return i;
            }
        }
        return data.length;
    }
}
