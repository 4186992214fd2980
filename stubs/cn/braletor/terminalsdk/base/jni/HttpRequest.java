/*
 * Runs named requests on a shared pool of daemon threads and answers through the
 * HttpResponseListener given as the last argument. call() picks the request by method name:
 * requestEpgByGet with a String and requestHeadEpgByPost go to the given URL. The other names POST
 * a JSON body built from the last InitJNI settings plus the termId and appId kept from a
 * comcaUserAmsRegister answer with code 0 and a data object. An unknown name, a status other than
 * 200 or any exception reaches onError as the exception's text.
 */
package cn.braletor.terminalsdk.base.jni;

import cn.braletor.terminalsdk.base.BaseUrl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Stand-in for the Java front of the terminal SDK's native library (libsdk.so), which runs the
 * SDK's requests on its own threads: excute(Runnable), and excute(name, args...) for the native
 * request functions, whose last argument is the HttpResponseListener.
 * - requestEpgByGet(url, 0) and requestHeadEpgByPost(url, json, .., header, value): Java built the
 *   whole URL and body, so this is a plain HTTP GET or POST.
 * - The native-only calls (device registration, the AMS licence check, the EPG terminal id
 *   requests, the install and permission reports, closeSDK) carry what the native side would add
 *   (the InitJNI settings and the ids from registration) to the terminal SDK host
 *   (BaseUrl.returnUtermUrl()), under the paths of the local stand-in server's handlers.
 * The listener gets the body of a 200 answer, or an error with the HTTP status or I/O failure.
 */
public class HttpRequest {
    private static final HttpRequest instance = new HttpRequest();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "terminalsdk-native");
        t.setDaemon(true);
        return t;
    });
    /** Ids the registration answer gave this device, as the native side keeps them. */
    private volatile String termId = "";
    private volatile String appId = "";

    public static HttpRequest getInstance() {
        return instance;
    }

    public void excute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void excute(final String method, final Object... args) {
        executor.execute(() -> call(method, args));
    }

    private void call(String method, Object[] args) {
        HttpResponseListener listener = args.length > 0 && args[args.length - 1] instanceof HttpResponseListener
                ? (HttpResponseListener) args[args.length - 1] : null;
        String response;
        try {
            switch (method) {
                case "requestEpgByGet":
                    if (args[0] instanceof String) {
                        response = http("GET", (String) args[0], null, null, null);
                    } else {
                        JSONObject body = device();
                        body.put("type", args[0]);
                        response = post("/tms/epg", body.toJSONString());
                    }
                    break;
                case "requestHeadEpgByPost":
                    response = http("POST", (String) args[0], (String) args[1], (String) args[4], (String) args[5]);
                    break;
                case "comcaUserAmsRegister":
                    response = http("POST", args[0] + "/tms/register", (String) args[1], null, null);
                    keepIds(response);
                    break;
                case "comcaAmsAuth":
                    response = http("POST", args[0] + "/ams/auth", device().toJSONString(), null, null);
                    break;
                case "comcaAppinstallSdkLog":
                    response = post("/log/appinstall", report((String) args[0]));
                    break;
                case "comcaPermissionSdkLog":
                    response = post("/log/permission", report((String) args[0]));
                    break;
                case "closeSDK":
                    response = post("/sdk/close", device().toJSONString());
                    break;
                default:
                    throw new IOException("no native function " + method);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.toString());
            }
            return;
        }
        // What the listener throws is not a failed request: it ends this thread, as it would
        // the native thread that called back.
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    /** What the native side knows of this device: its InitJNI settings and registered ids. */
    private JSONObject device() {
        JSONObject body = new JSONObject();
        body.putAll(JNIInterface.config());
        body.put("termId", termId);
        body.put("appId", appId);
        return body;
    }

    private String report(String json) {
        JSONObject body = device();
        body.put("report", JSON.parse(json));
        return body.toJSONString();
    }

    /** The ids of a readable answer; any other answer goes to the listener as it came. */
    private void keepIds(String response) {
        JSONObject answer;
        try {
            answer = JSON.parseObject(response);
        } catch (RuntimeException e) {
            return;
        }
        JSONObject data = answer == null ? null : answer.getJSONObject("data");
        if (data != null && answer.getIntValue("code") == 0) {
            termId = data.getString("termId");
            appId = data.getString("appId");
        }
    }

    private String post(String path, String body) throws IOException {
        return http("POST", BaseUrl.returnUtermUrl() + path, body, null, null);
    }

    private static String http(String method, String url, String body, String headerName, String headerValue)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method);
            if (headerName != null && headerValue != null) {
                conn.setRequestProperty(headerName, headerValue);
            }
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
