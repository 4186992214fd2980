package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the mini-app package server of the offline mini apps (localization). Each folder
 * under the given root (stubs/miniapp) is one app, named by the folder, holding app.cfg and dist/.
 * GET /miniapp/<app>/jsv-info.json answers the version info computed from the folder:
 * {"version":{"AppName", "dist_version" (md5 of the files), "dist_url", "COREVERSIONRANGE" (from
 * app.cfg)}}; GET /miniapp/<app>/<dist_version>.zip answers the package built from the folder:
 * app.cfg and dist.dat, the dist/ files in a zip encrypted with the given key. Other paths answer
 * the dist/ files themselves (the mini app online, e.g. /miniapp/<app>/index.js).
 */
public final class MiniAppPackageHandler implements HttpHandler {
    public static final String PREFIX = "/miniapp/";

    private final File root;
    private final String key;

    public MiniAppPackageHandler(File root, String key) {
        this.root = root;
        this.key = key;
    }

    /** Serves the apps under root; key is the password of dist.dat (the app's localizationKey). */
    public static void register(File root, String key) throws IOException {
        LocalServer.handle(PREFIX, new MiniAppPackageHandler(root, key));
    }

    /** The URL a mini app of this server is loaded from. */
    public static String appUrl(String app) {
        return LocalServer.baseUrl() + PREFIX + app + "/index.js";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/", 2);
        File app = new File(root, parts[0]);
        if (parts.length < 2 || parts[0].isEmpty() || !new File(app, "app.cfg").isFile()) {
            LocalServer.reply(exchange, 404, null, new byte[0]);
            return;
        }
        try {
            String version = version(app);
            if (parts[1].equals("jsv-info.json")) {
                JSONObject cfg = new JSONObject(read(new File(app, "app.cfg")));
                JSONObject info = new JSONObject()
                        .put("AppName", parts[0])
                        .put("dist_version", version)
                        .put("dist_url", version + ".zip")
                        .put("COREVERSIONRANGE", cfg.optString("COREVERSIONRANGE", ""));
                LocalServer.replyJson(exchange, 200, new JSONObject().put("version", info).toString());
            } else if (parts[1].equals(version + ".zip")) {
                LocalServer.reply(exchange, 200, "application/zip", pack(app));
            } else if (new File(app, "dist/" + parts[1]).isFile()) {
                LocalServer.reply(exchange, 200, null, Files.readAllBytes(new File(app, "dist/" + parts[1]).toPath()));
            } else {
                LocalServer.reply(exchange, 404, null, new byte[0]);
            }
        } catch (JSONException e) {
            LocalServer.reply(exchange, 500, null, e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<File> files(File dir) {
        List<File> out = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    out.addAll(files(child));
                } else {
                    out.add(child);
                }
            }
        }
        Collections.sort(out);
        return out;
    }

    private static String version(File app) throws IOException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            for (File file : files(app)) {
                md5.update(relative(app, file).getBytes(StandardCharsets.UTF_8));
                md5.update(Files.readAllBytes(file.toPath()));
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 12);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private byte[] pack(File app) throws IOException {
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        File dist = new File(app, "dist");
        try (net.lingala.zip4j.io.outputstream.ZipOutputStream out =
                     new net.lingala.zip4j.io.outputstream.ZipOutputStream(dat, key.toCharArray())) {
            for (File file : files(dist)) {
                ZipParameters parameters = new ZipParameters();
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES);
                parameters.setFileNameInZip(relative(dist, file));
                out.putNextEntry(parameters);
                out.write(Files.readAllBytes(file.toPath()));
                out.closeEntry();
            }
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("app.cfg"));
            out.write(Files.readAllBytes(new File(app, "app.cfg").toPath()));
            out.closeEntry();
            out.putNextEntry(new ZipEntry("dist.dat"));
            out.write(dat.toByteArray());
            out.closeEntry();
        }
        return zip.toByteArray();
    }

    private static String relative(File base, File file) {
        return base.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
