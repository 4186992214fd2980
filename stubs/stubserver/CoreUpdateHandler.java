package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JS engine core update server (the JsView core updater's config and tarballs).
 * GET {prefix}{version} answers the config JSON
 * {data:{core:{version,md5,files,url}, v8:{...}, dexDir, jsDir, libDir}} for any version; the two
 * zips (GET {prefix}files/core.zip and files/v8.zip) are built from the files under
 * stubs/coreupdate/core and stubs/coreupdate/v8 (folder from the system property stubs.dir,
 * default "stubs"), and the md5s and file lists in the config are computed from them.
 */
public final class CoreUpdateHandler implements HttpHandler {
    public static final String PREFIX = "/jsview-core/";
    public static final String V8_VERSION = "v8-8";
    static final String DEX_DIR = "dex";
    static final String JS_DIR = "js/jsviewcore";
    static final String LIB_DIR = "lib";

    private static final Map<String, byte[]> zips = new HashMap<>();

    /** Registers the handler; the answer is the base URL to give JsView.changeCoreUpdateUrl. */
    public static String install() throws IOException {
        LocalServer.handle(PREFIX, new CoreUpdateHandler());
        return LocalServer.baseUrl() + PREFIX;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        if (path.equals("files/core.zip") || path.equals("files/v8.zip")) {
            String name = path.substring("files/".length(), path.length() - ".zip".length());
            LocalServer.reply(exchange, 200, "application/zip", zip(name));
        } else if (!path.isEmpty() && !path.contains("/")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            LocalServer.replyJson(exchange, 200, configJson(host, path).toString());
        } else {
            LocalServer.reply(exchange, 404, null, new byte[0]);
        }
    }

    /** The config the server answers for the version, the zips named by absolute URLs on host. */
    public static JSONObject configJson(String host, String version) throws IOException {
        String base = "http://" + host + PREFIX + "files/";
        try {
            JSONObject data = new JSONObject();
            data.put("core", artifact(version, "core", base));
            data.put("v8", artifact(V8_VERSION, "v8", base));
            data.put("dexDir", DEX_DIR);
            data.put("jsDir", JS_DIR);
            data.put("libDir", LIB_DIR);
            return new JSONObject().put("data", data);
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject artifact(String version, String name, String base)
            throws IOException, JSONException, NoSuchAlgorithmException {
        JSONArray files = new JSONArray();
        for (Path file : files(name)) {
            files.put(file.getFileName().toString());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(zip(name));
        return new JSONObject()
                .put("version", version)
                .put("md5", String.format("%032x", new BigInteger(1, md5)))
                .put("files", files)
                .put("url", base + name + ".zip");
    }

    private static Path root(String name) {
        return new File(System.getProperty("stubs.dir", "stubs"), "coreupdate/" + name).toPath();
    }

    private static List<Path> files(String name) throws IOException {
        try (Stream<Path> walk = Files.walk(root(name))) {
            return walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static synchronized byte[] zip(String name) throws IOException {
        byte[] cached = zips.get(name);
        if (cached != null) {
            return cached;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            List<String> dirs = new ArrayList<>();
            for (Path file : files(name)) {
                String entry = root(name).relativize(file).toString().replace(File.separatorChar, '/');
                for (int slash = entry.indexOf('/'); slash >= 0; slash = entry.indexOf('/', slash + 1)) {
                    String dir = entry.substring(0, slash + 1);
                    if (!dirs.contains(dir)) {
                        dirs.add(dir);
                        out.putNextEntry(fixedTime(new ZipEntry(dir)));
                        out.closeEntry();
                    }
                }
                out.putNextEntry(fixedTime(new ZipEntry(entry)));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        }
        zips.put(name, bytes.toByteArray());
        return bytes.toByteArray();
    }

    private static ZipEntry fixedTime(ZipEntry entry) {
        entry.setTime(0);
        return entry;
    }
}
