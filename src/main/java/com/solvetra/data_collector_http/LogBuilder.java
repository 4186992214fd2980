/*
 * Builds a log request by appending URL-encoded key=value pairs to a base URL, and a __topic__
 * field holding the current date is put first. A builder exists only for a non-empty URL, and each
 * send starts a new thread with a Runnable made from this builder.
 */
package com.solvetra.data_collector_http;

import androidx.core.app.f;

import com.solvetra.data_collector_common.LogBuilderBase;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogBuilder extends LogBuilderBase {

    private static final String TAG = "LogBuilder";

    /**
     * Grows with every accepted put, so the request is the base URL plus every pair in the order
     * it was put.
     */
    public String mBaseUrl;

    /**
     * Private, so builders come only from getBuilder, which refuses a null or empty base URL.
     */
    private LogBuilder(String baseUrl) {
        mBaseUrl = baseUrl;
        putBaseInfo();
    }

    public static LogBuilder getBuilder(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        return new LogBuilder(url);
    }

    private void putBaseInfo() {
        // The date is formatted as yyyy-MM-dd from the current clock when the builder is created.
        put("__topic__", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
    }

    @Override
    public void put(String key, String value) {
        // A null or empty value drops the whole pair, and the key is not appended either.
        if (value == null || value.isEmpty()) {
            return;
        }
        try {
            // Only the value is encoded, not the key; for example "a b&c" becomes "a+b%26c",
            // giving "&k=a+b%26c". If encoding throws, the raw value is appended instead.
            value = URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "urlencode error", e);
        }
        // Every pair gets a leading "&", the first one included.
        mBaseUrl += "&" + key + "=" + value;
    }

    @Override
    public void send() {
        // Each call starts a separate thread, so two sends of one builder run on two threads.
        new Thread(new f(2, this)).start();
    }
}
