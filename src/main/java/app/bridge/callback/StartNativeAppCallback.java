/*
 * Launches a native activity once the startup hook allows it, with no promise to report to.
 */
package app.bridge.callback;

import android.content.Intent;

import com.pelravo.js_view_app.JSViewAppNotifier;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;
import io.sentry.android.core.SentryLogcatAdapter;

public final class StartNativeAppCallback implements Common.CommonResultCallback {
    public final JsViewRuntimeBridge bridge;
    public final Intent intent;

    public StartNativeAppCallback(JsViewRuntimeBridge bridge, Intent intent) {
        this.bridge = bridge;
        this.intent = intent;
    }

    public final void onResult(int returnCode, Object data) {
        if (returnCode == 1) {
            Intent intent = this.intent;
            // Listeners are notified before the launch, so they hear of it even when startActivity
            // then throws.
            JSViewAppNotifier.notifyStartNativeActivity(intent);
            try {
                this.bridge.mContext.startActivity(intent);
                return;
            } catch (Exception e) {
                // A failed launch is only printed; the caller gets no error.
                e.printStackTrace();
                return;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("startNativeApp StartUpHook: ");
        // Any other hook code is only logged as a warning.
        SentryLogcatAdapter.w("JsViewRuntimeBridge", sb.append(returnCode).toString());
    }
}
