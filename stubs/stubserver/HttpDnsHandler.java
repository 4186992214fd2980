package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the HTTP-DNS service (AliHttpDnsUtils; its server addresses are set with
 * AliHttpDnsUtils.setHttpDnsHostIps to this server). GET /YOUR_ACCOUNT_ID/d?host=<name> answers
 * {host, ips:[...], ttl} from a host table: the lines of the JVM's hosts file (system property
 * jdk.net.hosts.file, i.e. stubs/hosts) plus the entries added with put. An unknown name gets an
 * empty ips list.
 */
public final class HttpDnsHandler implements HttpHandler {
    /** The account path the code asks under, followed by "d". */
    public static final String PREFIX = "/YOUR_ACCOUNT_ID/d";

    private static final Map<String, String> table = new ConcurrentHashMap<>();

    public static void register() throws IOException {
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile != null && new File(hostsFile).isFile()) {
            for (String line : Files.readAllLines(new File(hostsFile).toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.replaceAll("#.*", "").trim().split("\\s+");
                for (int i = 1; i < fields.length; i++) {
                    table.putIfAbsent(fields[i].toLowerCase(), fields[0]);
                }
            }
        }
        LocalServer.handle(PREFIX, new HttpDnsHandler());
    }

    /** Adds or replaces the answer for a host name. */
    public static void put(String host, String ip) {
        table.put(host.toLowerCase(), ip);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = PluginServerHandler.query(exchange.getRequestURI().getRawQuery()).getOrDefault("host", "");
        JSONArray ips = new JSONArray();
        String ip = table.get(host.toLowerCase());
        if (ip != null) {
            ips.put(ip);
        }
        try {
            // The ttl is always 60 here, whatever the host, whereas a real DNS answer carries the
            // record's own TTL.
            LocalServer.replyJson(exchange, 200, new JSONObject().put("host", host).put("ips", ips).put("ttl", 60).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
