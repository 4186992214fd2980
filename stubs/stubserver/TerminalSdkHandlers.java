/*
 * All handlers share static maps that live for the whole JVM. The class is final with a private
 * constructor and has no reset, so devices, channel keys, accounts, tokens, orders, downloads and
 * reports stay for the rest of the run. Every read or write of that state happens while holding
 * the class lock, either in a synchronized block on TerminalSdkHandlers.class or in a static
 * synchronized method. This lets the handlers run in parallel with test calls such as channelKey,
 * setOrderPaid, putDownload and reports.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * - / on the app-parameter host (BaseUrlAuthen's uterm host): the service URLs (this server's
 *   hosts) and the k1 keys of the channels the service knows.
 * - /openapi/channel/user...: the user account service. Accounts, tokens and third-party binds
 *   live as they were sent (an account registered here can sign in, an unknown one cannot). Each
 *   request's sign is checked: HMAC-SHA256, keyed with its channel's k1, over the sorted
 *   name=value pairs of the request's signed fields followed by k1. A bad sign is refused with
 *   HTTP 401. /auth, the user's entitlement, is always denied (403100).
 * - /corp/1.0/preorder, /corp/1.0/ordersync: billing, signed alike. Orders stay unpaid whatever
 *   the client claims; only setOrderPaid (a test's own call) marks one paid.
 * - /corp/v1/playauth: playback entitlement, always denied (result 0).
 * - /corp/v1/report: player telemetry, kept when unsigned (the SDK signs only with a channel key
 *   the service gave it) or signed (LogAuth header) with its channel's key; a bad sign gets 401.
 * - /dl/file/NAME serves what putDownload put; /dl/go/NAME redirects there.
 */
public final class TerminalSdkHandlers {

    private static final Map<String, JSONObject> devicesByTermId = new HashMap<>();
    private static final Map<String, String> termIdsByHid = new HashMap<>();
    private static final Map<String, String> appIdsByPackage = new HashMap<>();
    private static final Map<String, String> channelKeys = new HashMap<>();
    private static final Map<String, JSONObject> accountsByUniqid = new HashMap<>();
    private static final Map<String, String> uniqidsByAccessToken = new HashMap<>();
    private static final Map<String, String> uniqidsByRefreshToken = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Map<String, byte[]> downloads = new HashMap<>();
    private static final List<JSONObject> reports = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private TerminalSdkHandlers() {
    }

    public static void install() throws IOException {
        LocalServer.handle("/tms/register", TerminalSdkHandlers::register);
        LocalServer.handle("/tms/epg", TerminalSdkHandlers::epg);
        LocalServer.handle("/ams/auth", TerminalSdkHandlers::amsAuth);
        LocalServer.handle("/log/", TerminalSdkHandlers::ok);
        LocalServer.handle("/sdk/close", TerminalSdkHandlers::ok);
        LocalServer.handle("/", TerminalSdkHandlers::appParameter);
        LocalServer.handle("/openapi/channel/user", TerminalSdkHandlers::user);
        LocalServer.handle("/corp/1.0/", TerminalSdkHandlers::order);
        LocalServer.handle("/corp/v1/playauth", TerminalSdkHandlers::playAuth);
        LocalServer.handle("/corp/v1/report", TerminalSdkHandlers::report);
        LocalServer.handle("/dl/", TerminalSdkHandlers::download);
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

    /** The k1 the service issues to a channel (made on first request, kept for the run). */
    public static synchronized String channelKey(String channel) {
        return channelKeys.computeIfAbsent(channel, c -> token());
    }

    /** Marks an order paid, as the payment provider would tell the billing service. */
    public static synchronized void setOrderPaid(String orderid) {
        JSONObject order = orders.get(orderid);
        if (order != null) {
            order.put("paystatus", 1);
        }
    }

    public static synchronized void putDownload(String name, byte[] content) {
        downloads.put(name, content);
    }

    private static String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void appParameter(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
        if (!host.startsWith("mc.uums.tvsdk.example") || !"/".equals(exchange.getRequestURI().getPath())) {
            LocalServer.replyJson(exchange, 404, "{}");
            return;
        }
        String port = ":" + LocalServer.port();
        JSONObject answer = new JSONObject();
        answer.put("version", "1");
        answer.put("userAuthenUrl", "http://int.uums.tvsdk.example" + port);
        answer.put("playerAuthenUrl", "http://playauth.uums.tvsdk.example" + port);
        answer.put("productUrl", "http://int.uboss.tvsdk.example" + port);
        answer.put("postLogUrl", "http://userlog.uums.tvsdk.example" + port);
        answer.put("userAuthen_switch", true);
        answer.put("playerAuthen_switch", true);
        answer.put("product_switch", true);
        answer.put("postLog_switch", true);
        answer.put("k1_hawei", channelKey("001"));
        answer.put("k1_kangjia", channelKey("002"));
        answer.put("k1_leshi", channelKey("003"));
        LocalServer.replyJson(exchange, 200, answer.toJSONString());
    }

    /** The request's parameters: the JSON body of a POST, the query of a GET. */
    private static JSONObject request(HttpExchange exchange) {
        if ("POST".equals(exchange.getRequestMethod())) {
            return body(exchange);
        }
        JSONObject query = new JSONObject();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /**
     * Whether the request's sign is the channel key's HMAC of the signed fields. A field is signed
     * when it has a value; one written "name!" is always signed, "name?" only when it is not 0.
     */
    private static boolean signed(JSONObject request, String channel, String... fields) {
        String key;
        synchronized (TerminalSdkHandlers.class) {
            key = channelKeys.get(request.getString(channel));
        }
        String sign = request.getString("sign");
        if (key == null || sign == null) {
            return false;
        }
        TreeMap<String, String> pairs = new TreeMap<>();
        for (String field : fields) {
            char mode = field.charAt(field.length() - 1);
            String name = mode == '!' || mode == '?' ? field.substring(0, field.length() - 1) : field;
            String value = request.getString(name);
            if (mode == '!' || (value != null && !value.isEmpty() && !(mode == '?' && "0".equals(value)))) {
                pairs.put(name, name + "=" + value);
            }
        }
        String text = String.join("&", pairs.values()) + key;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equals(sign);
        } catch (Exception e) {
            return false;
        }
    }

    private static void answer(HttpExchange exchange, int errcode, String msg, JSONObject data) throws IOException {
        JSONObject answer = new JSONObject();
        answer.put("errcode", errcode);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        LocalServer.replyJson(exchange, 200, answer.toJSONString());
    }

    private static void refuseSign(HttpExchange exchange) throws IOException {
        LocalServer.replyJson(exchange, 401, "{\"errcode\":401001,\"msg\":\"bad sign\"}");
    }

    private static void user(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/openapi/channel/user".length());
        JSONObject r = request(exchange);
        if (path.equals("/auth")) {
            answer(exchange, 403100, "no entitlement for this user", null);
            return;
        }
        boolean third = r.getIntValue("datatype") == 1;
        boolean ok;
        switch (path) {
            case "":
                ok = signed(r, "channelid", "channelid", "ts!");
                break;
            case "/register":
                ok = signed(r, "channelid", "channelid", "uniqid", "mobile", "email", "uname", "ts!");
                break;
            case "/signin":
                ok = signed(r, "channelid", "channelid", "logintype!", "uniqid", "passwd", "ukey", "ts!");
                break;
            case "/signout":
            case "/signoff":
                ok = signed(r, "channelid", "channelid", "ts!");
                break;
            case "/bindthird":
                ok = signed(r, "channelid", "channelid", "uuid", third ? "uniqid" : "subuuid", "nickname", "headimgurl", "ts!");
                break;
            case "/unbindthird":
                ok = signed(r, "channelid", "channelid", "uuid", third ? "uniqid" : "subuuid", "ts!");
                break;
            case "/accesstoken":
                ok = signed(r, "channelid", "channelid", "refreshtoken", "ts!");
                break;
            default:
                LocalServer.replyJson(exchange, 404, "{}");
                return;
        }
        if (!ok) {
            refuseSign(exchange);
            return;
        }
        synchronized (TerminalSdkHandlers.class) {
            account(exchange, path, r);
        }
    }

    private static JSONObject byUuid(String uuid) {
        for (JSONObject account : accountsByUniqid.values()) {
            if (account.getString("uuid").equals(uuid)) {
                return account;
            }
        }
        return null;
    }

    private static void account(HttpExchange exchange, String path, JSONObject r) throws IOException {
        String uniqid = r.getString("uniqid");
        JSONObject account = uniqid == null ? null : accountsByUniqid.get(uniqid);
        JSONObject data = new JSONObject();
        switch (path) {
            case "/register":
                if (uniqid == null || uniqid.isEmpty() || account != null) {
                    answer(exchange, 409001, account != null ? "account exists" : "no uniqid", null);
                    return;
                }
                account = new JSONObject();
                account.put("uuid", "U" + (accountsByUniqid.size() + 1) + token().substring(0, 8));
                account.put("ukey", token());
                for (String field : new String[]{"uniqid", "channelid", "mobile", "email", "uname", "passwd", "nickname"}) {
                    account.put(field, r.getString(field));
                }
                account.put("binds", new JSONArray());
                accountsByUniqid.put(uniqid, account);
                data.put("uuid", account.getString("uuid"));
                data.put("ukey", account.getString("ukey"));
                answer(exchange, 0, "registered", data);
                return;
            case "/signin":
                String ukey = r.getString("ukey");
                String passwd = r.getString("passwd");
                if (account == null || (ukey != null && !ukey.isEmpty() && !ukey.equals(account.getString("ukey")))
                        || (passwd != null && !passwd.isEmpty() && !passwd.equals(account.getString("passwd")))) {
                    answer(exchange, 404001, "unknown account", null);
                    return;
                }
                String accessToken = token();
                String refreshToken = token();
                uniqidsByAccessToken.put(accessToken, uniqid);
                uniqidsByRefreshToken.put(refreshToken, uniqid);
                data.put("uuid", account.getString("uuid"));
                data.put("accesstoken", accessToken);
                data.put("refreshtoken", refreshToken);
                answer(exchange, 0, "signed in", data);
                return;
            case "/accesstoken":
                String owner = uniqidsByRefreshToken.get(r.getString("refreshtoken"));
                if (owner == null || !accountsByUniqid.containsKey(owner)) {
                    answer(exchange, 404002, "unknown refresh token", null);
                    return;
                }
                uniqidsByAccessToken.values().remove(owner);
                String fresh = token();
                uniqidsByAccessToken.put(fresh, owner);
                data.put("accesstoken", fresh);
                data.put("refreshtoken", r.getString("refreshtoken"));
                answer(exchange, 0, "ok", data);
                return;
            case "":
            case "/signout":
                String signedIn = uniqidsByAccessToken.get(r.getString("accesstoken"));
                account = signedIn == null ? null : accountsByUniqid.get(signedIn);
                if (account == null) {
                    answer(exchange, 404003, "not signed in", null);
                } else if (path.isEmpty()) {
                    JSONObject details = (JSONObject) account.clone();
                    details.remove("passwd");
                    details.remove("ukey");
                    answer(exchange, 0, "ok", details);
                } else {
                    uniqidsByAccessToken.remove(r.getString("accesstoken"));
                    answer(exchange, 0, "signed out", null);
                }
                return;
            case "/signoff":
                if (account == null) {
                    account = byUuid(r.getString("uuid"));
                }
                if (account == null) {
                    answer(exchange, 404001, "unknown account", null);
                    return;
                }
                String gone = account.getString("uniqid");
                accountsByUniqid.remove(gone);
                uniqidsByAccessToken.values().removeIf(gone::equals);
                uniqidsByRefreshToken.values().removeIf(gone::equals);
                answer(exchange, 0, "signed off", null);
                return;
            default:
                account = byUuid(r.getString("uuid"));
                if (account == null) {
                    answer(exchange, 404001, "unknown account", null);
                    return;
                }
                String bound = r.getString("subuuid") != null ? r.getString("subuuid") : String.valueOf(uniqid);
                JSONArray binds = account.getJSONArray("binds");
                if (path.equals("/bindthird")) {
                    if (!binds.contains(bound)) {
                        binds.add(bound);
                    }
                    answer(exchange, 0, "bound", null);
                } else if (binds.remove(bound)) {
                    answer(exchange, 0, "unbound", null);
                } else {
                    answer(exchange, 404004, "not bound", null);
                }
        }
    }

    private static void order(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject r = request(exchange);
        boolean sync = path.endsWith("/ordersync");
        if (!sync && !path.endsWith("/preorder")) {
            LocalServer.replyJson(exchange, 404, "{}");
            return;
        }
        boolean ok = sync
                ? signed(r, "chnid", "chnid", "tid", "orderid", "uuid", "uid", "uni_pid", "pid", "pname", "ptype!",
                "payfee!", "paytype", "ordertime", "feetype!", "paystatus?", "tradeno", "ts!")
                : signed(r, "chnid", "chnid", "tid", "orderid", "uuid", "uid", "pid", "pname", "ptype!", "payfee!",
                "ordertime", "feetype!", "ts!");
        if (!ok) {
            refuseSign(exchange);
            return;
        }
        synchronized (TerminalSdkHandlers.class) {
            String orderid = r.getString("orderid");
            JSONObject order = orderid == null ? null : orders.get(orderid);
            if (!sync) {
                if (order != null) {
                    answer(exchange, 409002, "order exists", null);
                    return;
                }
                if (orderid == null || orderid.isEmpty()) {
                    orderid = "O" + token().substring(0, 12);
                }
                order = new JSONObject();
                order.put("orderid", orderid);
                order.put("pid", r.getString("pid"));
                order.put("payfee", r.getIntValue("payfee"));
                order.put("paystatus", 0);
                orders.put(orderid, order);
                answer(exchange, 0, "order created", (JSONObject) order.clone());
            } else if (order == null) {
                answer(exchange, 404005, "unknown order", null);
            } else if (order.getIntValue("paystatus") == 1) {
                answer(exchange, 0, "paid", (JSONObject) order.clone());
            } else {
                answer(exchange, 402001, "unpaid", (JSONObject) order.clone());
            }
        }
    }

    /** The player reports the log service accepted. */
    public static synchronized List<JSONObject> reports() {
        return new ArrayList<>(reports);
    }

    private static void report(HttpExchange exchange) throws IOException {
        JSONObject r = body(exchange);
        String sign = exchange.getRequestHeaders().getFirst("LogAuth");
        if (sign != null) {
            r.put("sign", sign);
            if (!signed(r, "chnid", "chnid!", "cmdid!", "ts!", "uuid!")) {
                refuseSign(exchange);
                return;
            }
            r.remove("sign");
        }
        synchronized (TerminalSdkHandlers.class) {
            reports.add(r);
        }
        ok(exchange);
    }

    private static void playAuth(HttpExchange exchange) throws IOException {
        JSONObject data = new JSONObject();
        data.put("result", 0);
        data.put("mediaFiles", new JSONArray());
        JSONObject answer = new JSONObject();
        answer.put("status", "denied");
        answer.put("data", data);
        LocalServer.replyJson(exchange, 200, answer.toJSONString());
    }

    private static void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/dl/go/")) {
            exchange.getResponseHeaders().set("Location", "/dl/file/" + path.substring("/dl/go/".length()));
            LocalServer.reply(exchange, 302, null, new byte[0]);
            return;
        }
        byte[] content;
        synchronized (TerminalSdkHandlers.class) {
            content = path.startsWith("/dl/file/") ? downloads.get(path.substring("/dl/file/".length())) : null;
        }
        if (content == null) {
            LocalServer.replyJson(exchange, 404, "{}");
        } else if ("HEAD".equals(exchange.getRequestMethod())) {
            LocalServer.reply(exchange, 200, "application/octet-stream", new byte[0]);
        } else {
            LocalServer.reply(exchange, 200, "application/octet-stream", content);
        }
    }
}
