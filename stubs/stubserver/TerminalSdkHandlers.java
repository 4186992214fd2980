package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the terminal SDK's servers (the hosts BaseUrl.returnUtermUrl() picks), reached
 * through the native stand-in cn.braletor.terminalsdk.base.jni.HttpRequest:
 * - /tms/register: device registration. Registers the device (keyed by its termHid) and answers
 *   the terminal id and the app id the device keeps; a body without a device is a parameter error
 *   (4003).
 * - /ams/auth: the AMS licence check. It always refuses: code 4006 at level 3, naming no channel
 *   and no version, which the SDK applies to every channel and version.
 * - /tms/epg: the terminal id of a registered device; /log/*, /sdk/close: reports, recorded.
 */
public final class TerminalSdkHandlers {

    private static final Map<String, JSONObject> devicesByTermId = new HashMap<>();
    private static final Map<String, String> termIdsByHid = new HashMap<>();
    private static final Map<String, String> appIdsByPackage = new HashMap<>();

    private TerminalSdkHandlers() {
    }

    public static void install() throws IOException {
        LocalServer.handle("/tms/register", TerminalSdkHandlers::register);
        LocalServer.handle("/tms/epg", TerminalSdkHandlers::epg);
        LocalServer.handle("/ams/auth", TerminalSdkHandlers::amsAuth);
        LocalServer.handle("/log/", TerminalSdkHandlers::ok);
        LocalServer.handle("/sdk/close", TerminalSdkHandlers::ok);
    }

    private static JSONObject body(HttpExchange exchange) {
        try {
            JSONObject body = JSON.parseObject(new String(LocalServer.body(exchange), StandardCharsets.UTF_8));
            return body == null ? new JSONObject() : body;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    private static void register(HttpExchange exchange) throws IOException {
        JSONObject device = body(exchange).getJSONObject("data");
        String hid = device == null ? null : device.getString("termHid");
        if (hid == null || hid.isEmpty()) {
            LocalServer.replyJson(exchange, 200, "{\"code\":4003,\"message\":\"parameter error\"}");
            return;
        }
        JSONObject data = new JSONObject();
        synchronized (TerminalSdkHandlers.class) {
            String termId = termIdsByHid.computeIfAbsent(hid, h -> String.format("T%08d", termIdsByHid.size() + 1));
            String pkg = String.valueOf(device.getString("appPackageName"));
            String appId = appIdsByPackage.computeIfAbsent(pkg, p -> String.format("A%05d", appIdsByPackage.size() + 1));
            devicesByTermId.put(termId, device);
            data.put("termId", termId);
            data.put("appId", appId);
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("message", "registered");
        answer.put("data", data);
        LocalServer.replyJson(exchange, 200, answer.toJSONString());
    }

    private static synchronized JSONObject registered(JSONObject request) {
        return devicesByTermId.get(request.getString("termId"));
    }

    private static void amsAuth(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        answer.put("code", 4006);
        answer.put("level", 3);
        answer.put("message", "This device has no licence for this app.");
        LocalServer.replyJson(exchange, 200, answer.toJSONString());
    }

    private static void epg(HttpExchange exchange) throws IOException {
        JSONObject request = body(exchange);
        if (registered(request) == null) {
            LocalServer.replyJson(exchange, 200, "{\"code\":4003,\"message\":\"unknown terminal\"}");
            return;
        }
        JSONObject data = new JSONObject();
        data.put("type", request.get("type"));
        data.put("termId", request.getString("termId"));
        JSONObject answer = new JSONObject();
        answer.put("code", 0);
        answer.put("data", data);
        LocalServer.replyJson(exchange, 200, answer.toJSONString());
    }

    private static void ok(HttpExchange exchange) throws IOException {
        LocalServer.replyJson(exchange, 200, "{\"code\":0}");
    }
}
