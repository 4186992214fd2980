/*
 * Launches a native activity when the startup hook returns code 1: it notifies listeners, starts
 * the intent from the bridge's context and settles the promise from the outcome.
 */
package app.bridge.callback;

import android.content.Intent;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.JSViewAppNotifier;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;
import io.sentry.android.core.SentryLogcatAdapter;

public final class StartNativeAppPromiseCallback implements Common.CommonResultCallback {
    public final JsViewRuntimeBridge bridge;
    public final Intent intent;
    public final JsPromise promise;

    public StartNativeAppPromiseCallback(JsViewRuntimeBridge bridge, Intent intent, JsPromise jsPromise) {
        this.bridge = bridge;
        this.intent = intent;
        this.promise = jsPromise;
    }

    public final void onResult(int returnCode, Object data) {
        if (returnCode == 1) {
            Intent intent = this.intent;
            JSViewAppNotifier.notifyStartNativeActivity(intent);
            try {
                this.bridge.mContext.startActivity(intent);
                // Resolution with 1 is reached only if startActivity returns normally; a thrown
                // exception skips it.
                this.bridge.promiseCallback(false, this.promise, 1, "");
            } catch (Exception e) {
                e.printStackTrace();
                // The launch error is rejected with code 3 and the exception's text as the
                // message.
                this.bridge.promiseCallback(true, this.promise, 3, e.toString());
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("startNativeApp StartUpHook: ");
            SentryLogcatAdapter.w("JsViewRuntimeBridge", sb.append(returnCode).toString());
            // A hook code other than 1 becomes the rejection code itself.
            this.bridge.promiseCallback(true, this.promise, returnCode, "StartUpHook error");
        }
    }
}
