/*
 * Resolves selected hostnames through an HTTP DNS service, then rewrites URLs or answers lookups
 * with the resolved IP. Hosts are registered with a probe URL. getAlterUrl starts a background
 * probe at most every 30 minutes, and the probe's answer sets the record's valid flag, which
 * decides whether HTTP DNS is used at all. Resolved IPs are cached per record for mDnsExpiredTime
 * and saved or restored through the optional ControlCustom, which also supplies the network check
 * and the probe rate limit. mHostsList is guarded by its own monitor and each DnsRecord by itself.
 */
package com.pelravo.jsviewhttpdns;

import util.CommonUtils;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

public class AliHttpDnsUtils {
    public static final String TAG = "AliHttpDnsUtils";

    private static AliHttpDnsUtils sInstance;

    /**
     * Creates the shared instance on the first call; doInit picks its server then.
     */
    public static AliHttpDnsUtils getSingleton() {
        if (sInstance == null) {
            sInstance = new AliHttpDnsUtils();
            sInstance.doInit();
        }

        return sInstance;
    }

    // 阿里的http dns地址列表
    private static String[] sHttpDnsHostIps = {
            "203.107.1.1", "203.107.1.33", "203.107.1.34", "203.107.1.35"
    };

    /**
     * Setting: the HTTP DNS servers ("host" or "host:port") to ask instead of the built-in ones.
     */
    public static void setHttpDnsHostIps(String... hostIps) {
        // Needs at least one entry, because doInit picks by random.nextInt(length), which throws
        // for length 0. An existing instance re-picks at once; otherwise the pick happens on the
        // first getSingleton.
        sHttpDnsHostIps = hostIps;
        if (sInstance != null) {
            sInstance.doInit();
        }
    }
    /**
     * Server used for every resolve request until doInit runs again.
     */
    private String mHttpDnsHostIp = null;
    // http dns id
    private static final String sClientId = "/YOUR_ACCOUNT_ID/";

    private static final long sDnsExpiredTime = 10 * 60 * 1000L; // 默认10分钟
    /**
     * Cache lifetime for resolved IPs, in SystemClock.elapsedRealtime milliseconds, checked by
     * getIpFromDns and getAlterIPOnlyCache.
     */
    private long mDnsExpiredTime = sDnsExpiredTime;
    private static final long sProbeExpiredTime = 30 * 60 * 1000L; // 探测接口的有效时间

    /**
     * 各种回调接口
     */
    public interface ControlCustom{
        // 判断是否已超出时间间隔 探测请求前判断
        boolean ifOutGap();

        // 计入更新时间
        void recordUpdateTime();

        // 计入次数信息
        void consumeRetryTimes();

        // 调试信息
        void emitDebugLog(String logName, String host, String ip);

        // 判断网络是否可用
        boolean isNetConnected();

        // 保存ip
        void saveIp(String host, String ip);

        // 获取上次保存的ip
        String getSavedIp(String host);
    }
    /**
     * Installed by JSViewHttpDNSProxy. The offline check, the probe rate limit and the saving of
     * IPs all happen only through it.
     */
    private ControlCustom mControlCustom = null;

    public void setCustomControl(ControlCustom control) {
        mControlCustom = control;
    }

    // 当初始化调用
    public void doInit() {
        Random random = new Random();
        mHttpDnsHostIp = sHttpDnsHostIps[random.nextInt(sHttpDnsHostIps.length)];

        CommonUtils.appendAndLog(new StringBuilder("Use http dns ip:"), mHttpDnsHostIp, TAG);
    }

    /**
     * Host-to-record map; a host absent here is never rewritten or resolved by this class.
     */
    private HashMap<String, DnsRecord> mHostsList = new HashMap<>();

    public void addHost(String host, String probe) {
        synchronized (mHostsList) {
            // The probe URL goes into the record's ip field, which probeHost fetches as a URL. A
            // repeated host replaces its earlier record, dropping any cached IP and validity.
            DnsRecord info = new DnsRecord();
            info.host = host;
            info.ip = probe;
            mHostsList.put(host, info);
            Log.d(TAG, "add host:[" + host + "] probe:[" + probe + "]");
        }
    }

    public void clearHosts() {
        synchronized (mHostsList) {
            mHostsList.clear();
        }
    }

    public String getAlterUrl(String url) {
        return getAlterUrlInternal(url);
    }

    public DnsRecord getHostItem(String host) {
        synchronized (mHostsList) {
            return mHostsList.get(host);
        }
    }

    /**
     * For a valid record, getIpFromDns may send the HTTP request while this method holds the
     * record's lock. Concurrent calls for the same host then wait for that result instead of
     * sending their own.
     */
    public String getAlterIP(String host) {
        if (mControlCustom != null) {
            if (!mControlCustom.isNetConnected()) {
                return null;
            }
        }

        DnsRecord d = null;
        synchronized (mHostsList) {
            d = mHostsList.get(host);
        }

        if (d != null) {
            synchronized (d) {
                if (d.valid) {
                    return getIpFromDns(d);
                }
            }
        }

        return null;
    }

    public String getAlterIPOnlyCache(String host) {
        if (mControlCustom != null) {
            if (!mControlCustom.isNetConnected()) {
                return null;
            }
        }

        DnsRecord d = null;
        synchronized (mHostsList) {
            d = mHostsList.get(host);
        }

        if (d != null) {
            synchronized (d) {
                // Never touches the network. For example, with an expiry of 600000 ms and ttl
                // stamped at 1000000, a call at 1500000 returns the cached IP, but a call at
                // 1700000 returns null.
                if (d.valid && d.ttl != -1 && SystemClock.elapsedRealtime() - d.ttl < mDnsExpiredTime) {
                    // DNS 已经解析成功且没有过期
                    if (d.source == null) {
                        d.source = mControlCustom.getSavedIp(d.host);
                    }

                    return d.source;
                }
            }
        }

        return null;
    }

    public void notifyHostResolveError(String url) {
        // A malformed URL yields an empty host, which matches no record, so nothing is enabled.
        String host = getHost(url);
        enableHttpDnsIfNeed(host);
    }

    public void enableHttpDnsIfNeed(String host) {
        DnsRecord d = null;
        synchronized (mHostsList) {
            d = mHostsList.get(host);
        }

        if (d != null) {
            // Only switches HTTP DNS on; the next probe result can switch it off again.
            d.valid = true;
            CommonUtils.appendAndLog(new StringBuilder("Enable http dns by notify for "), d.host, TAG);
        }
    }

    private String alterUrl(DnsRecord d, String url) {
        String ip = getIpFromDns(d);

        // Swaps the first match of the host (replaceFirst treats it as a regular expression) for
        // the IP. The URL is left unchanged when resolution fails.
        return ip == null ? url : url.replaceFirst(d.host, ip);
    }

    private String getAlterUrlInternal(String url) {
        if (mControlCustom != null) {
            if (!mControlCustom.isNetConnected()) {
                return url;
            }
        }

        String host = getHost(url);
        DnsRecord d = getHostItem(host);
        if (d != null) {
            // The probe answers on another thread, so the valid flag read below reflects the
            // previous probe, not the one just started.
            probeHost(d);
            synchronized (d) {
                if (d.valid) {
                    String newUrl = alterUrl(d, url);
                    Log.d(TAG, "alters ori:[" + url + "] new:[" + newUrl + "]");
                    return newUrl;
                }
            }
        }

        return url;
    }

    private void probeHost(DnsRecord hostItem) {
        synchronized (hostItem) {
            final long elapsedRealtime = SystemClock.elapsedRealtime();

            // A host registered with an empty probe URL is never probed, so its valid flag changes
            // only through enableHttpDnsIfNeed.
            if (TextUtils.isEmpty(hostItem.ip)) {
                return;
            }

            if (hostItem.createTime == -1 || elapsedRealtime - hostItem.createTime >= sProbeExpiredTime) {
                Log.d(TAG, "probe for host=" + hostItem.host);

                // Stamped before the thread starts, so further calls within 30 minutes do not
                // launch a second probe, even while this one is still running.
                hostItem.createTime = elapsedRealtime;

                new Thread(() -> {
                    if (mControlCustom != null) {
                        // 检测 间隔
                        while(!mControlCustom.ifOutGap()) {
                            // Polls every 3 seconds and gives up after 1200 * 1000 ms, 20 minutes
                            // from the probe's start, leaving validity unchanged.
                            if (SystemClock.elapsedRealtime() - elapsedRealtime > 1200 * 1000) {
                                SentryLogcatAdapter.e(TAG, "Error: Gap error, wait too long.");
                                return;
                            }

                            SystemClock.sleep(3000);
                        }

                        mControlCustom.consumeRetryTimes();
                    }

                    String result = null;
                    boolean success = false;

                    try {
                        URL url = new URL(hostItem.ip);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = con.getInputStream();
                        if (con.getResponseCode() == 200) {
                            result = inputStreamToString(inputStream);
                            success = true;
                        }
                        con.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    synchronized (hostItem) {
                        if (mControlCustom != null) {
                            // 记录本次更新时间
                            mControlCustom.recordUpdateTime();

                        }
                        // HTTP DNS is turned off only for a 200 response whose trimmed body is
                        // exactly "1"; a network error, another status or any other body turns it
                        // on. The success test comes first, so a null result is never trimmed.
                        if (!success || !result.trim().equals("1")) {
                            Log.d(TAG, "Enable http dns for " + hostItem.host);
                            if (mControlCustom != null) {
                                mControlCustom.emitDebugLog("OpenHttpDns", hostItem.host, null);
                            }
                            hostItem.valid = true;
                        } else {
                            Log.d(TAG, "Disable http dns for " + hostItem.host);

                            // CloseHttpDns is logged only on a real switch from valid to invalid.
                            if (hostItem.valid) {
                                if (mControlCustom != null) {
                                    mControlCustom.emitDebugLog("CloseHttpDns", hostItem.host, null);
                                }
                            }
                            hostItem.valid = false;
                        }
                    }
                }).start();
            }
        }
    }

    private String getIpFromDns(DnsRecord d) {
        // Callers hold the record's lock. A record never resolved (ttl -1), or older than the
        // expiry, is fetched again; otherwise the cached IP, or the saved one from ControlCustom,
        // is returned.
        if (d.ttl == -1 || SystemClock.elapsedRealtime() - d.ttl >= mDnsExpiredTime) {
            // DNS 未解析或已过期
            boolean success = false;
            String result = null;
            String oldIp = d.source;

            try {
                StringBuilder u = new StringBuilder();
                u.append("http://");
                u.append(mHttpDnsHostIp);
                u.append(sClientId);
                u.append("d?host=");
                u.append(d.host);

                try {
                    URL url = new URL(u.toString());
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = con.getInputStream();
                    if (con.getResponseCode() == 200) {
                        // request success
                        result = inputStreamToString(inputStream);
                        success = true;
                    }
                    con.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (!success) {
                    SentryLogcatAdapter.e(TAG, "Get host ip failed");
                    return null;
                }
                Log.d(TAG, "Request ips with url[" + u.toString() + "] result=[" + result.toString() + "]");
                JSONObject json = new JSONObject(result);
                // The reply is read as a JSON object with an ips array, and only its first entry
                // is used.
                JSONArray ips = json.getJSONArray("ips");

                if (mControlCustom != null) {
                    if (ips.length() == 0) {
                        mControlCustom.emitDebugLog("EmptyDnsIp", null, null);
                    }
                }

                // With an empty ips array this throws JSONException, and the outer catch turns
                // that into null after EmptyDnsIp was logged.
                String ip = ips.getString(0);
                d.source = ip;
                d.ttl = SystemClock.elapsedRealtime();

                if (mControlCustom != null) {
                    mControlCustom.emitDebugLog("DnsIp", d.host, ip);
                    // The IP is saved only when it differs from the one cached before this
                    // request.
                    if (oldIp == null || !oldIp.equals(ip)) {
                        mControlCustom.saveIp(d.host, ip);
                    }
                }

                return ip;

            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, "alterUrl failed, error:", e);
                return null;
            }
        } else {
            // 已解析，直接返回
            if (d.source == null) {
                d.source = mControlCustom.getSavedIp(d.host);
            }

            return d.source;
        }
    }

    private static String inputStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // Reads to end of stream in 1 KB chunks and decodes the whole body as UTF-8 at once, so
        // multi-byte characters split across chunks still decode correctly.
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        baos.close();

        byte[] bytes = baos.toByteArray();
        String str = null;
        str = new String(bytes, "UTF-8");

        return str;
    }

    private String getHost(String urlStr) {
        String tmp = "";
        try {
            URL url = new URL(urlStr);
            tmp = url.getHost();
        } catch (MalformedURLException e) {
            SentryLogcatAdapter.e(TAG, "take domain failed for url=" + urlStr + ",", e);
        }

        return tmp;
    }
}
