/*
 * Exposes device identifiers to JavaScript through @JavascriptInterface methods: the Android ID
 * from secure settings and the MAC addresses read by SystemInfo.
 */
package com.solvetra.jsview;

import android.content.Context;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.solvetra.jsview.common_tools.SystemInfo;

public class DeviceInfoBridge {
    private Context context;

    public DeviceInfoBridge(Context ctx) {
        this.context = ctx;
    }

    @JavascriptInterface
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @JavascriptInterface
    public String getMac() {
        String mac = SystemInfo.getWireMac(context);
        // Prefers the wired address and falls back to Wi-Fi when the wired one is null or empty.
        if (mac == null || mac.isEmpty()) {
            mac = SystemInfo.getWifiMac(context);
        }
        return mac;
    }

    @JavascriptInterface
    public String getWifiMac() {
        return SystemInfo.getWifiMac(context);
    }

    @JavascriptInterface
    public String getWireMac() {
        return SystemInfo.getWireMac(context);
    }

}
