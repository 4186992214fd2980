/*
 * Connects the mini-app runtime and URL parser back to MainService. A parser result either loads
 * the mini app or stops the service. Focus requests are applied to the service popup directly on
 * the main thread, or posted to the service handler as a FocusRunnable from any other thread.
 */
package com.pelravo.service;

import android.os.Looper;

import com.pelravo.js_view_app.RuntimeBridgeCustom;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.ParserCallback;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.Collection;

public final class MiniAppBridge implements RuntimeBridgeCustom, ParserCallback {
    public final MainService service;

    public MiniAppBridge(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public final void callback(int i10, MiniAppParams miniAppParams, Collection collection) {
        MainService mainService = this.service;
        // Only result code 1 counts as success; any other code is logged with its value and stops
        // the service.
        if (i10 == 1) {
            miniAppParams.setAddToHistory(false);
            mainService.loadUrl(miniAppParams);
            return;
        }
        SentryLogcatAdapter.e("MainService", "Get Min App Url failed, reason:" + i10);
        mainService.stopSelf();
    }

    @Override
    public final void discardWindowFocus() {
        // Comparing the main looper's thread with the current thread decides whether the popup can
        // be touched directly or the call must be posted.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.service.popupDiscardFocus();
        } else {
            this.service.mHandler.post(new FocusRunnable(this, 1));
        }
    }

    @Override
    public final void requestWindowFocus() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.service.popupGainFocus();
        } else {
            this.service.mHandler.post(new FocusRunnable(this, 0));
        }
    }

    @Override
    public final void showUpdateDialog(String str) {
    }
}
