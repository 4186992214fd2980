/*
 * Exposes device facts to JavaScript running in a JsView: Android ID, memory, data-partition
 * space, device identifiers, MAC addresses and system properties. enableBridge wraps a Context in
 * one instance and registers it under the name jJsvSystemInfoBridge, so page script reaches only
 * the @JavascriptInterface methods. Identifier lookups are delegated to SystemInfoManager, Mac and
 * SystemInfo. Memory and space values are byte counts returned as double.
 */
package com.pelravo.js_view_app.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.solvetra.data_collector_common.SystemInfo;
import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.util.Mac;
import com.pelravo.js_view_app.util.SystemInfoManager;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.File;

public class JsViewSystemInfoBridge {
    private static final String TAG = "JsViewSystemInfoBridge";
    private Context mContext;

    public JsViewSystemInfoBridge(Context context) {
        mContext = context;
    }

    /**
     * Returns null after logging when jsView is null, so callers must check the result. Otherwise
     * the new instance is registered and also returned.
     */
    public static JsViewSystemInfoBridge enableBridge(Context context, JsView jsView) {
        if (jsView == null) {
            SentryLogcatAdapter.e(TAG, "Error: invalid jsview");
            return null;
        }
        JsViewSystemInfoBridge systemInfoInterface = new JsViewSystemInfoBridge(context);
        jsView.addJavascriptInterface(systemInfoInterface, "jJsvSystemInfoBridge");
        return systemInfoInterface;
    }

    /**
     * StatFs reports the bytes available to apps, which can be fewer than the free bytes.
     * getTotalSpace below reads the partition's full size instead.
     */
    private long getAvailSpace(String path) {
        StatFs statFs = new StatFs(path);
        long availSpace = statFs.getAvailableBytes();
        return availSpace;
    }

    private long getTotalSpace(String path) {
        StatFs statFs = new StatFs(path);
        long totalSpace = statFs.getTotalBytes();
        return totalSpace;
    }

    @JavascriptInterface
    public String getAndroidId() {
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @JavascriptInterface
    public double getAvailMemorySize() {
        // Without a Context no ActivityManager can be reached, so 0 is returned instead.
        if (mContext == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is a byte count taken from the MemoryInfo filled in above, widened to double.
        return mi.availMem;
    }

    @JavascriptInterface
    public double getDataAvailSpace() {
        // Environment.getDataDirectory gives the /data partition, so this reports app data space
        // rather than external storage.
        File data = Environment.getDataDirectory();
        return getAvailSpace(data.getAbsolutePath());
    }


    @JavascriptInterface
    public double getDataTotalSpace() {
        File data = Environment.getDataDirectory();
        return getTotalSpace(data.getAbsolutePath());
    }


    @JavascriptInterface
    public String getDeviceUUID() {
        return SystemInfoManager.getSeldaNixUUID(mContext);
    }

    @JavascriptInterface
    public String getMac() {
        return SystemInfoManager.getMac(mContext);
    }

    @JavascriptInterface
    public String getSystemProperty(String key) {
        // The key is passed straight through, and the result is whatever SystemInfo returns for
        // it.
        String value = SystemInfo.getSystemProperty(key);
        return value;
    }

    @JavascriptInterface
    public double getSystemTotalMemorySize() {
        if (mContext == null) {
            return 0;
        }
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return mi.totalMem;
    }

    @JavascriptInterface
    public String getWifiMac() {
        return Mac.getWifiMac(mContext);
    }

    @JavascriptInterface
    public String getWireMac() {
        return Mac.getWireMac(mContext);
    }

}
