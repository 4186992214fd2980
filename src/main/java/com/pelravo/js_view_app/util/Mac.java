/*
 * Looks up a network interface by name and formats its hardware address, each byte as two
 * lowercase hex digits joined by colons. Every failure, a missing interface or a lookup exception
 * alike, ends in an empty string, and exceptions are also logged as warnings.
 */
package com.pelravo.js_view_app.util;

import android.content.Context;

import java.net.NetworkInterface;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * MAC addresses ("aa:bb:cc:dd:ee:ff") of the wired and Wi-Fi interfaces; "" when the device has
 * no such interface or hides its address.
 */
public final class Mac {
    private Mac() {
    }

    public static String getWireMac(Context context) {
        return getMac("eth0");
    }

    public static String getWifiMac(Context context) {
        return getMac("wlan0");
    }

    private static String getMac(String interfaceName) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            // getHardwareAddress gives null for interfaces without an address or when access is
            // refused, which joins the missing-interface case.
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                // Masking keeps the byte unsigned: byte -85 becomes 171 and prints as ab, not as a
                // sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            SentryLogcatAdapter.w("Mac", "no address for " + interfaceName, e);
            return "";
        }
    }
}
