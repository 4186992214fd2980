package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the outside servers the app talks to: one local server on this machine (127.0.0.1),
 * HTTP on port 80 and HTTPS on port 443, the ports of the code's fixed hosts, with the same
 * handlers. HTTPS shows the self-signed certificate for analytics.example in
 * stubs/stubserver/analytics.example.p12, which the test JVM trusts ({@code javax.net.ssl.trustStore}).
 * The host names the code uses are mapped to 127.0.0.1 by the JVM's hosts file
 * ({@code -Djdk.net.hosts.file}, file stubs/hosts). Each outside service is one handler, registered
 * under a path prefix; every request is recorded so that tests can see what reached the server.
 * A port that can't be taken fails the start.
 */
public final class LocalServer {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final boolean https;
        public final String host;
        public final String uri;
        public final byte[] body;

        Request(String method, boolean https, String host, String uri, byte[] body) {
            this.method = method;
            this.https = https;
            this.host = host;
            this.uri = uri;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static final String KEYSTORE = "stubs/stubserver/analytics.example.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    /** The HTTP and the HTTPS server. */
    private static HttpServer[] servers;
    private static final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private LocalServer() {
    }

    public static int port() {
        return 80;
    }

    /** The base URL of the server, e.g. for a setting the code reads. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Starts the server once per JVM; later calls only return. */
    public static synchronized void start() throws IOException {
        if (servers != null) {
            return;
        }
        // Robolectric loads this class again in each sandbox; the JVM keeps one server.
        Object shared = System.getProperties().get("stubserver.instance");
        if (shared instanceof HttpServer[]) {
            servers = (HttpServer[]) shared;
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            // Every HTTPS request gets the one analytics.example certificate, whatever host it
            // names, while real hosts each present their own certificate. A client that checks
            // host names therefore accepts this server only under analytics.example.
            https.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        servers = new HttpServer[] {http, https};
        System.getProperties().put("stubserver.instance", servers);
        for (HttpServer server : servers) {
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** The server side of TLS, with the key and certificate of the keystore. */
    private static SSLContext tlsContext() throws IOException {
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Registers a handler for every request whose path starts with the prefix. */
    public static synchronized void handle(String pathPrefix, HttpHandler handler) throws IOException {
        start();
        for (HttpServer server : servers) {
            try {
                server.removeContext(pathPrefix);
            } catch (IllegalArgumentException none) {
                // no handler was there yet
            }
            server.createContext(pathPrefix, exchange -> {
                byte[] body = readAll(exchange.getRequestBody());
                requests.add(new Request(exchange.getRequestMethod(), exchange instanceof HttpsExchange,
                        exchange.getRequestHeaders().getFirst("Host"),
                        exchange.getRequestURI().toString(), body));
                exchange.setAttribute("body", body);
                handler.handle(exchange);
            });
        }
    }

    /** The body of the request being handled (already read when it was recorded). */
    public static byte[] body(HttpExchange exchange) {
        return (byte[]) exchange.getAttribute("body");
    }

    /** A copy of the requests received so far whose URI starts with the prefix. */
    public static List<Request> received(String uriPrefix) {
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.uri.startsWith(uriPrefix)) {
                    out.add(r);
                }
            }
        }
        return out;
    }

    public static void clearReceived() {
        requests.clear();
    }

    public static void reply(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void replyJson(HttpExchange exchange, int code, String json) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
