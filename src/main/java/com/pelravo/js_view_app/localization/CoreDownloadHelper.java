/*
 * Blocks the calling thread until a given core version is available and reports the outcome as a
 * string. awaitCoreDownload returns early when the version is empty or already present. Otherwise
 * it starts a pre-download and waits on a one-count latch that a CoreDownloadListener releases,
 * then reads any failure text from the AtomicReference that the listener shares.
 */
package com.pelravo.js_view_app.localization;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelravo.js_view_app.JSViewCoreManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import io.sentry.android.core.SentryLogcatAdapter;

/** 预下载核心并同步等待结果；返回 null 表示成功，否则为错误信息。 */
public abstract class CoreDownloadHelper {

    /**
     * Returns null on success, for an empty version, or when the core is already present, and a
     * failure message otherwise; it can block for up to 600000 ms, which is ten minutes.
     */
    public static String awaitCoreDownload(Context context, String coreVersion) {
        if (TextUtils.isEmpty(coreVersion)) {
            Log.i("JsLocalization", "core await skip: empty coreVersion");
            return null;
        }
        if (isCoreDownloaded2(context, coreVersion)) {
            Log.i("JsLocalization", "core already downloaded core=" + coreVersion);
            return null;
        }
        Log.i("JsLocalization", "core preDownload start core=" + coreVersion);
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<String> errRef = new AtomicReference<>();
        JSViewCoreManager.CoreLoadingStateListener listener = new CoreDownloadListener(latch, errRef);
        JSViewCoreManager.getInstance().preDownloadCore(context, coreVersion, listener);
        try {
            // On timeout a message is returned even if the download finishes later.
            if (!latch.await(600000L, TimeUnit.MILLISECONDS)) {
                SentryLogcatAdapter.e("JsLocalization", "core await timeout core=" + coreVersion);
                return "core download timeout";
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up the stack can still see it.
            Thread.currentThread().interrupt();
            SentryLogcatAdapter.e("JsLocalization", "core await interrupted core=" + coreVersion);
            return "core download interrupted";
        }
        // The listener sets the reference before counting down, so a failure is visible here once
        // the latch opens; null means only onCoreReady fired.
        String error = errRef.get();
        if (error == null) {
            Log.i("JsLocalization", "core await ok core=" + coreVersion);
        }
        return error;
    }

    /** 核心是否已下载；coreVersion 为空时视为已就绪。 */
    public static boolean isCoreDownloaded2(Context context, String coreVersion) {
        // An empty version counts as ready, which matches the early skip in awaitCoreDownload.
        if (TextUtils.isEmpty(coreVersion)) {
            return true;
        }
        boolean ready = JSViewCoreManager.getInstance().isCoreDownloaded(context, coreVersion);
        Log.d("JsLocalization", "core isReady core=" + coreVersion + " -> " + ready);
        return ready;
    }
}
