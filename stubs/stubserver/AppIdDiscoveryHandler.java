package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app-id discovery server that {@code jsvappid://} URLs are resolved through
 * (AppIdParser, path /discovery/entrance?category=lightapp&subtype=latestInfo&appid=...). It keeps
 * a registry of app ids and their mini-app URLs and answers {@code {status:200,data:{<appid>:{url}}}}
 * for a registered id, {@code {status:404}} for any other. Point AppIdParser at it with
 * {@code AppIdParser.setAppIdUri(LocalServer.baseUrl() + PATH + "?category=lightapp&subtype=latestInfo")}.
 */
public final class AppIdDiscoveryHandler implements HttpHandler {
    public static final String PATH = "/discovery/entrance";

    private static final Map<String, String> APPS = new ConcurrentHashMap<>();

    /** Registers the handler with the local server. */
    public static void install() throws IOException {
        LocalServer.handle(PATH, new AppIdDiscoveryHandler());
    }

    /** An app id the server knows, with its mini app's URL (absolute, or relative to UrlPrefix). */
    public static void register(String appId, String url) {
        APPS.put(appId, url);
    }

    public static void clear() {
        APPS.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String appId = query(exchange.getRequestURI().getRawQuery(), "appid");
        String url = appId == null ? null : APPS.get(appId);
        JSONObject answer = new JSONObject();
        try {
            if (url == null) {
                answer.put("status", 404);
            } else {
                answer.put("status", 200);
                answer.put("data", new JSONObject().put(appId, new JSONObject().put("url", url)));
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        LocalServer.replyJson(exchange, 200, answer.toString());
    }

    private static String query(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
