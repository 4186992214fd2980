/*
 * Stores each MiniAppParams as its Parcel bytes encoded in Base64 in one preferences file, keyed
 * by whatever the caller passes. The stored bytes follow MiniAppParams' parcel layout, so a change
 * to that layout affects entries already stored. Every failure in reading or writing is logged and
 * turned into null or into no write.
 */
package com.pelravo.js_view_app.parser;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;

import com.pelravo.js_view_app.bean.MiniAppParams;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Params of mini apps that loaded, kept across runs so a failed load can be retried with them.
 * The callers choose the key (app name, or base URL without query and fragment).
 */
public final class MiniAppParamsCache {
    private static final String TAG = "MiniAppParamsCache";
    private static final String PREFS_NAME = "jsv_miniapp_params_cache";

    private MiniAppParamsCache() {
    }

    public static MiniAppParams get(Context context, String key) {
        String data = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
        // A key that was never stored returns null without creating a Parcel.
        if (data == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // NO_WRAP matches the encoding used in set, so the string has no line breaks.
            byte[] bytes = Base64.decode(data, Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it must be rewound before
            // reading.
            parcel.setDataPosition(0);
            return MiniAppParams.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            SentryLogcatAdapter.w(TAG, "cached params unreadable: " + key, e);
            return null;
        } finally {
            // Returns the Parcel to the pool on every path, including a successful return.
            parcel.recycle();
        }
    }

    public static void set(Context context, String key, MiniAppParams params) {
        Parcel parcel = Parcel.obtain();
        try {
            params.writeToParcel(parcel, 0);
            String data = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            // apply writes in the background, so an immediate get in the same process sees the new
            // value, but a crash right after may lose it.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, data).apply();
        } catch (RuntimeException e) {
            // extend data that cannot be written to a Parcel
            SentryLogcatAdapter.w(TAG, "params not cached: " + key, e);
        } finally {
            parcel.recycle();
        }
    }
}
