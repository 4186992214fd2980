package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's version server (MainActivity.checkVersion asks the URL of the config key
 * versionCheckUrl, by default http://launcher.cluster.example/app/version) and for the host of the
 * upgrade APK. GET /app/version answers the release it serves as
 * {versionCode, version, detail, mode, downloadurl}, downloadurl being GET /app/apk/appstore.apk
 * with the APK's md5 (computed from the bytes sent) in an {@code md5=} parameter. The APK is the
 * file named by the system property stubserver.apk, or else a placeholder archive built at run
 * time. The offered release is versionCode stubserver.version.code (default 2, newer than the
 * manifest's 1), mode stubserver.version.mode (default 1, the small window); tests may offer
 * another with {@link #offer}.
 */
public final class VersionHandler implements HttpHandler {
    public static final String PATH = "/app/version";
    public static final String APK_PATH = "/app/apk/appstore.apk";

    private static volatile Release release;

    /** One release of the app as the server offers it. */
    public static final class Release {
        public final int versionCode;
        public final String versionName;
        public final String detail;
        public final int mode;
        public final byte[] apk;

        public Release(int versionCode, String versionName, String detail, int mode, byte[] apk) {
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.detail = detail;
            this.mode = mode;
            this.apk = apk;
        }
    }

    /** Registers the handler and offers the release the system properties name. */
    public static void install() throws IOException {
        int versionCode = Integer.getInteger("stubserver.version.code", 2);
        String apk = System.getProperty("stubserver.apk");
        offer(new Release(versionCode, "1." + versionCode, "版本 " + versionCode + " 的更新说明",
                Integer.getInteger("stubserver.version.mode", 1),
                apk != null ? Files.readAllBytes(new File(apk).toPath()) : placeholderApk(versionCode)));
        VersionHandler handler = new VersionHandler();
        LocalServer.handle(PATH, handler);
        LocalServer.handle(APK_PATH, handler);
    }

    public static void offer(Release offered) {
        release = offered;
    }

    /** An archive shaped like an APK: one entry naming the version. */
    public static byte[] placeholderApk(int versionCode) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("META-INF/version.txt");
            entry.setTime(0L);
            out.putNextEntry(entry);
            out.write(("versionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Release offered = release;
        String path = exchange.getRequestURI().getPath();
        if (offered == null) {
            LocalServer.reply(exchange, 404, null, new byte[0]);
        } else if (path.equals(PATH)) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            try {
                JSONObject answer = new JSONObject()
                        .put("versionCode", offered.versionCode)
                        .put("version", offered.versionName)
                        .put("detail", offered.detail)
                        .put("mode", offered.mode)
                        .put("downloadurl", "http://" + host + APK_PATH + "?md5=" + md5(offered.apk));
                LocalServer.replyJson(exchange, 200, answer.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else if (path.equals(APK_PATH)) {
            LocalServer.reply(exchange, 200, "application/vnd.android.package-archive", offered.apk);
        } else {
            LocalServer.reply(exchange, 404, null, new byte[0]);
        }
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
