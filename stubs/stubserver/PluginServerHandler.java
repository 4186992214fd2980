/*
 * Every request rebuilds the zip from the files on disk and nothing is cached, so a url and md5
 * from the version endpoint match a later download only while that folder stays unchanged.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the plugin server of the mini apps' plugin manager (host launcher.cluster.example).
 * GET /plugin/version?packageName=&versionName=&versionCode=&platform= answers
 * {code:0, data:{url}}: the url of the plugin zip with its md5 in an {@code md5=} parameter, or ""
 * when no such plugin version is there. GET /plugin/zip/<packageName>/<versionCode>.zip sends the
 * zip. Each zip is built from the files under {@code <plugins>/<packageName>/<versionCode>/}, the
 * plugins folder being the system property stubserver.plugins (default stubs/plugins); its md5 is
 * computed from the bytes sent.
 */
public final class PluginServerHandler implements HttpHandler {
    public static final String PREFIX = "/plugin/";

    public static void register() throws IOException {
        LocalServer.handle(PREFIX, new PluginServerHandler());
    }

    public static File pluginsDir() {
        return new File(System.getProperty("stubserver.plugins", "stubs/plugins"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals(PREFIX + "version")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String packageName = query.getOrDefault("packageName", "");
            String versionCode = query.getOrDefault("versionCode", "");
            byte[] zip = zip(packageName, versionCode);
            String url = "";
            if (zip != null) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                url = "http://" + host + PREFIX + "zip/" + packageName + "/" + versionCode + ".zip?md5=" + md5(zip);
            }
            try {
                JSONObject answer = new JSONObject().put("code", 0).put("data", new JSONObject().put("url", url));
                LocalServer.replyJson(exchange, 200, answer.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
            return;
        }
        if (path.startsWith(PREFIX + "zip/") && path.endsWith(".zip")) {
            String[] parts = path.substring((PREFIX + "zip/").length(), path.length() - 4).split("/");
            byte[] zip = parts.length == 2 ? zip(parts[0], parts[1]) : null;
            if (zip != null) {
                LocalServer.reply(exchange, 200, "application/zip", zip);
                return;
            }
        }
        LocalServer.reply(exchange, 404, null, new byte[0]);
    }

    /** The zip of a plugin version's folder, or null when there is none. */
    static byte[] zip(String packageName, String versionCode) throws IOException {
        if (packageName.isEmpty() || packageName.contains("..") || !versionCode.matches("\\d+")) {
            return null;
        }
        Path dir = new File(new File(pluginsDir(), packageName), versionCode).toPath();
        if (!Files.isDirectory(dir)) {
            return null;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(dir.relativize(file).toString().replace(File.separatorChar, '/'));
                // A fixed time keeps the bytes, and so the md5, the same between requests.
                entry.setTime(0L);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery == null) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }
}
