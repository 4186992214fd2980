/*
 * Handles the outcome of a start-up hook. On result code 1 it asks the bridge's JsViewController
 * to open the returned MiniAppParams in a new tab; any other code only logs a warning through
 * Sentry's logcat adapter.
 */
package com.pelravo.js_view_app;

import android.util.Log;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Common.CommonResultCallback implementation that handles opening a mini app in a new tab
 * based on the result (success/failure) of the asynchronous operation.
 */
public final class OpenInNewTabCallback implements Common.CommonResultCallback {
    public final jContentShellJBridge bridge;

    public OpenInNewTabCallback(final jContentShellJBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * resultParams is cast to MiniAppParams before resultCode is checked, so a value of another
     * type throws ClassCastException, even with a failure code.
     */
    @Override
    public final void onResult(int resultCode, Object resultParams) {
        // Cast the result object to the expected type
        MiniAppParams params = ( MiniAppParams ) resultParams;

        // Handle the success case (resultCode == 1)
        if (resultCode == 1) {
            // Attempt to start URL in a new tab using the JsViewController
            boolean successfullyStartedInNewTab = false;
            // A missing controller is treated like a failed open, so the case is only logged.
            if (bridge.mJsViewItem.getJsViewController() != null) {
                successfullyStartedInNewTab = bridge.mJsViewItem.getJsViewController().openMiniAppInNewTab(params);
            }
            // Log the outcome of the new tab operation
            if (!successfullyStartedInNewTab) {
                // This runs only when the open did not succeed, so the logged value is always
                // false.
                Log.d(jContentShellJBridge.TAG, "startUrlInNewTab:" + successfullyStartedInNewTab);
            }
        } else {
            // Handle the error case (resultCode != 1)
            SentryLogcatAdapter.w(
                    jContentShellJBridge.TAG,
                    "startUrlInNewTab StartUpHook: " + resultCode
            );
        }
    }
}
