/*
 * Follows up the warm-up of a view once the startup hook reports. Code 1 posts an l_2 runnable,
 * built from this callback, the params and the values 6 and 0, to the bridge's mMainThreadHandler,
 * so the follow-up runs on that handler's thread. Other codes are logged as warnings with the
 * code.
 */
package app.bridge.callback;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;
import io.sentry.android.core.SentryLogcatAdapter;

public final class WarmUpViewCallback implements Common.CommonResultCallback {
    public final JsViewRuntimeBridge bridge;
    public final int viewId;

    public WarmUpViewCallback(JsViewRuntimeBridge bridge, int viewId) {
        this.bridge = bridge;
        this.viewId = viewId;
    }

    public final void onResult(int returnCode, Object data) {
        MiniAppParams miniAppParams = (MiniAppParams) data;
        StringBuilder sb = new StringBuilder();

        if (returnCode == 1) {
            this.bridge.mMainThreadHandler.post(new androidx.core.app.l_2(this, miniAppParams, 6, 0));
            return;
        }

        sb.append("warmUpView failed, returnCode:");
        sb.append(returnCode);
        SentryLogcatAdapter.w("JsViewRuntimeBridge", sb.toString());
    }
}
