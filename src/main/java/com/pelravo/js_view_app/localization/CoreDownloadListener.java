/*
 * Connects core download callbacks to a waiting thread. A failure stores its message and then
 * releases the latch. Readiness only releases the latch, so the reference stays null.
 */
package com.pelravo.js_view_app.localization;

import android.util.Log;

import com.pelravo.js_view_app.JSViewCoreManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import io.sentry.android.core.SentryLogcatAdapter;

/** preDownload 结果回调：失败信息写入引用，结束时释放闩锁。 */
public final class CoreDownloadListener implements JSViewCoreManager.CoreLoadingStateListener {
    /**
     * Counted down by each terminal callback; the waiting thread blocks on it.
     */
    public final CountDownLatch completionLatch;
    /**
     * Stays null unless onCoreFail runs; a non-null value is the error that the waiter returns.
     */
    public final AtomicReference<String> resultReference;

    public CoreDownloadListener(CountDownLatch completionLatch, AtomicReference<String> resultReference) {
        this.completionLatch = completionLatch;
        this.resultReference = resultReference;
    }

    @Override
    public void onCoreStartLoad(String coreName) {
        Log.i("JsLocalization", "core onCoreStartLoad " + coreName);
    }

    @Override
    public void onProgress(String coreName, int durationMs, int speedBps, int bytesEstimate, int pctBytes, String speedText) {
    }

    @Override
    public void onCoreFail(String coreName, String dsc) {
        SentryLogcatAdapter.e("JsLocalization", "core onCoreFail " + coreName + " info=" + dsc);
        // A generic message replaces a null description, because the waiter would read null as
        // success.
        String err = dsc != null ? dsc : "core download failed";
        resultReference.set(err);
        // The error is set before countDown so the released thread sees it.
        completionLatch.countDown();
    }

    @Override
    public void onCoreReady(String coreName, int status, int suggest) {
        Log.i("JsLocalization", "core onCoreReady " + coreName + " status=" + status + " suggest=" + suggest);
        completionLatch.countDown();
    }
}
