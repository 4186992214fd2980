/*
 * Wraps one private SharedPreferences file named by PREF_NAME. Every call fetches the file again
 * from SystemConfig's context, so that context must be set before any read or write.
 */
package cn.braletor.terminalsdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.braletor.terminalsdk.base.config.SystemConfig;

/**
 * The SDK's saved values, in one preferences file of the host app (SystemConfig's context).
 */
public class SharePrefUtils {
    private static final String PREF_NAME = "cibn_terminalsdk";

    private static SharedPreferences prefs() {
        return SystemConfig.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        // apply() writes to disk in the background, but prefs() sees the new value at once.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void saveInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
