package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Stand-in for the web server that TimeOfWorld asks for the world time
 * (HEAD http://www.163.com/favicon.ico): answers 200 with this machine's time in the Date header.
 */
public final class WorldTimeHandler implements HttpHandler {
    public static final String PREFIX = "/favicon.ico";

    public static void register() throws IOException {
        LocalServer.handle(PREFIX, new WorldTimeHandler());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Date",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC)));
        LocalServer.reply(exchange, 200, "image/x-icon", new byte[0]);
    }
}
