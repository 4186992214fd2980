/*
 * Builds a tracking URL for a debug record by appending key=value query pairs to a fixed base URL.
 * The constructor adds a date topic and the entry type, plus device identifiers when asked and a
 * context is given. Callers then add more pairs with put or putNeedEncode. emit starts a new
 * thread running a task that receives this object, so pairs should be added before emit.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugLog {
    public static final String TAG = "DebugLog";
    /**
     * Query keys for the record; this class itself writes only type, uuid and mac, and callers
     * supply the rest.
     */
    public static final String P_uuid = "uuid";
    public static final String P_imei = "imei";
    public static final String P_mac = "mac";
    public static final String P_wifi_mac = "wifi_mac";
    public static final String P_uptime = "uptime";
    public static final String P_bootTime = "bootTime";
    public static final String P_type = "type";
    public static final String P_model = "model";
    public static final String P_ro_build_host = "ro_build_host";
    public static final String P_ro_build_date_utc = "ro_build_date_utc";
    public static final String P_ro_build_version_incremental = "ro_build_version_incremental";
    public static final String P_ro_product_firmware = "ro_product_firmware";
    public static final String P_ro_product_model = "ro_product_model";
    public static final String P_time = "time";
    public static final String P_apkVersion = "apkVersion";
    public static final String P_dexVersion = "dexVersion";
    public static final String P_romVersion = "romVersion";
    public static final String P_content = "content";
    public static final String P_location = "location";
    public static final String P_pid = "pid";
    public static final String P_preid = "preid";
    public static final String P_package = "package";
    public static final String P_banim = "banim";
    public static final String P_marketCode = "marketCode";
    /**
     * Grows with every put; the base already carries a query string, so each added pair starts
     * with an ampersand.
     */
    public String mUrl = "http://log-collector.example/logstores/service-debug-info/track?APIVersion=0.6.0";

    public DebugLog(String entranceType, boolean includeDeviceInfo, Context context) {
        putBaseInfo();
        put(P_type, entranceType);
        // Device identifiers need both the flag and a non-null context; if either is missing, only
        // the topic and type are added.
        if (includeDeviceInfo && context != null) {
            put(P_uuid, SystemInfo.getNewUUID(context));
            put(P_mac, SystemInfo.getMac(context));
        }
    }

    private void putBaseInfo() {
        // The topic is the current day in yyyy-MM-dd form in the device's default time zone, so
        // records made on the same day share a topic.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        String topic = formatter.format(curDate);
        put("__topic__", topic);
    }

    public void emit() {
        // The thread is started and not joined, so emit returns at once while the work runs in the
        // background.
        Thread thread = new Thread(new androidx.core.app.f(3, this));
        thread.start();
    }

    public String get() {
        return this.mUrl;
    }

    public void put(String key, String value) {
        // Key and value are appended as given, so a value containing & or = changes the query, and
        // a repeated key is added again rather than replaced; use putNeedEncode for such values.
        this.mUrl += "&" + key + "=" + value;
    }

    public void putNeedEncode(String key, String value) {
        try {
            // Only the value is form-encoded as UTF-8, e.g. a space becomes + and & becomes %26;
            // the key is used as is.
            String encodeValue = URLEncoder.encode(value, "UTF-8");
            this.mUrl += "&" + key + "=" + encodeValue;
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "Encode failed for key=" + key + " value=" + value);
        }
    }
}
