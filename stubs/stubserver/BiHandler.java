package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the BI/analytics log service: events come as GET {@code /logstores/<store>/track?k=v&...}
 * (the app's BI URL, set through DataCollector.setApi / JsView.setBiServer, and BiLog's analytics
 * host: both https://analytics.example, the local server's HTTPS side).
 * Each request's query is decoded into one event (its keys and values in order) and recorded;
 * the answer is an empty 200.
 */
public final class BiHandler implements HttpHandler {

    public static final String PREFIX = "/logstores/";

    private static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());

    /** Registers the handler on the local server (starting it if needed). */
    public static void register() throws IOException {
        LocalServer.handle(PREFIX, new BiHandler());
    }

    /** A copy of the events received so far. */
    public static List<Map<String, String>> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clear() {
        events.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> event = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                event.put(key, value);
            }
        }
        events.add(event);
        LocalServer.reply(exchange, 200, null, new byte[0]);
    }
}
