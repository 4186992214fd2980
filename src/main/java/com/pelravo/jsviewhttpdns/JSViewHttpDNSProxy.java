/*
 * Supplies OkHttp-backed connections whose hostname lookups can fall back to HTTP DNS for
 * registered hosts. The host list is kept in SharedPreferences as a JSON array of host/probe
 * objects. It is loaded into the shared AliHttpDnsUtils instance on construction and replaced as a
 * whole by updateHostsList. lookup uses system DNS for unregistered hosts. For registered hosts it
 * tries a cached HTTP DNS IP, then system DNS, and forces a network HTTP DNS resolve only after
 * the system lookup fails.
 */
package com.pelravo.jsviewhttpdns;

import util.CommonUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solvetra.jsview.loader.core.BridgeCallback;
import com.pelravo.js_view_app.util.http.HttpConnection;
import com.pelravo.js_view_app.util.http.JSViewHttpProxy;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import io.sentry.android.core.SentryLogcatAdapter;

public class JSViewHttpDNSProxy implements JSViewHttpProxy {
    /**
     * One registered host, with the URL probed to decide whether HTTP DNS is used for it.
     */
    public static class HostInfo {
        public String host;
        public String probeUrl;
    }

    /**
     * Shared by all proxies, so every instance reads and writes the same host list and control
     * adapter.
     */
    private static final AliHttpDnsUtils sAliHttpDns = AliHttpDnsUtils.getSingleton();

    final Context mContext;
    private final OkHttpClient mHttpClient;

    private static final String TAG = "JSViewHttpDNSProxy";

    private static final String SP_NAME = "jsview_http_dns";
    private static final String SP_ITEM_NAME_HOST = "host";
    private static final String SP_ITEM_NAME_PROBE = "probe";

    private void initCustomControl() {
        HttpDnsControlAdapter adapter = new HttpDnsControlAdapter(JSViewHttpDNSProxy.this);

        // Replaces any adapter installed by an earlier proxy.
        sAliHttpDns.setCustomControl(adapter);
    }

    public JSViewHttpDNSProxy(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.dns(new BridgeCallback(3, this));
        mHttpClient = builder.build();
        initCustomControl();
        mContext = context;

        // initHosts reads mContext, so it must run after the assignment above.
        initHosts();
        TimeGapControl.init(context);
    }

    private void initHosts() {
        Context appContext = mContext.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String str = sp.getString("hosts", null);

        if (str != null) {
            try {
                JSONArray array = new JSONArray(str);
                int length = array.length();
                JSONObject tmp;
                for (int i = 0; i < length; ++i) {
                    tmp = array.optJSONObject(i);
                    if (tmp != null) {
                        // An entry lacking host throws, and the catch below abandons the remaining
                        // entries. A missing probe becomes an empty string, so that host is never
                        // probed.
                        String host = tmp.getString(SP_ITEM_NAME_HOST);
                        String probe = tmp.optString(SP_ITEM_NAME_PROBE);
                        sAliHttpDns.addHost(host, probe);
                    }
                }
            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, "json error.", e);
            }
        }
    }

    public static void updateHostsList(Context context, ArrayList<HostInfo> list) {
        // Clearing first makes the new list replace the current one rather than extend it.
        sAliHttpDns.clearHosts();

        JSONArray hostArray = new JSONArray();
        for (HostInfo info: list) {
            // Registered in memory before serialising, so an entry whose JSON put fails is still
            // used but not saved.
            sAliHttpDns.addHost(info.host, info.probeUrl);

            JSONObject tmp = new JSONObject();
            try {
                tmp.put(SP_ITEM_NAME_HOST, info.host);
                tmp.put(SP_ITEM_NAME_PROBE, info.probeUrl);
                hostArray.put(tmp);
            } catch (JSONException e) {
                SentryLogcatAdapter.e(TAG, "JSON error,", e);
            }
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString("hosts", hostArray.toString()).apply();
    }

    @Override
    public List<InetAddress> lookup(String domain) {
        try {
            DnsRecord item = AliHttpDnsUtils.getSingleton().getHostItem(domain);
            Dns sysDns = Dns.SYSTEM;

            if (item == null) {
                // 不在支持列表
                return sysDns.lookup(domain);
            } else {
                try {
                    // 优先缓存
                    String alterIP = AliHttpDnsUtils.getSingleton().getAlterIPOnlyCache(domain);
                    if (alterIP != null) {
                        Log.d(TAG, "cache http dns：" + domain);
                        return Collections.singletonList(InetAddress.getByName(alterIP));
                    }

                    // 走系统DNS
                    return sysDns.lookup(domain);

                } catch (NullPointerException e) {
                    UnknownHostException unknownHostException = new UnknownHostException(CommonUtils.concat("Broken system behaviour for dns lookup of ", domain));
                    unknownHostException.initCause(e);
                    throw unknownHostException;
                } catch (UnknownHostException e) {
                    // Falling through covers both a failed system lookup and a cached IP that
                    // getByName rejected.
                    e.printStackTrace();
                }

                // 系统DNS解析失败
                AliHttpDnsUtils.getSingleton().enableHttpDnsIfNeed(domain);
                String alterIP = AliHttpDnsUtils.getSingleton().getAlterIP(domain);
                if (alterIP == null) {
                    throw new UnknownHostException(CommonUtils.concat("unknown host ", domain));
                } else {
                    Log.d(TAG, "http dns：" + domain);
                    return Collections.singletonList(InetAddress.getByName(alterIP));
                }
            }
        } catch (Throwable t) {
            // sneakyThrow always throws, so this rethrows t unchanged, including the checked
            // UnknownHostException; the throw keyword only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    @Override
    public HttpConnection openConnection(URL url) {
        Log.d(TAG, "openConnection:" + url);
        return new OkHttpConnection(mHttpClient, url);
    }

    // 接口未声明受检异常，原样抛出 lookup 中的异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
