/*
 * Thin wrappers over android.util.Log that drop every message until openLog() sets a static flag;
 * the one-argument d() uses the fixed tag, and logD is the same as d.
 */
package cn.braletor.terminalsdk.base.utils;

import android.util.Log;

/**
 * The SDK's debug log: silent until openLog() (TerminalsSdk.openCibnLog) turns it on.
 */
public class Lg {
    private static final String TAG = "CIBN_SDK";
    private static boolean isOpen = false;

    public static void openLog() {
        isOpen = true;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isOpen) {
            // String.valueOf passes a null message on as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isOpen) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logD(String tag, String msg) {
        d(tag, msg);
    }
}
