/*
 * Resumes a window reload after the startup hook: code 1 parses the returned params' URL with a
 * BridgeUrlParseCallback tagged 8. No promise is held, so any other code is only logged as a
 * warning and nothing is reported back to the caller.
 */
package app.bridge.callback;

import android.net.Uri;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;

import io.sentry.android.core.SentryLogcatAdapter;

public final class ReloadWindowResultCallback implements Common.CommonResultCallback {

    public final JsViewRuntimeBridge bridge;
    public final String url;

    public ReloadWindowResultCallback(JsViewRuntimeBridge bridge, String str) {
        this.bridge = bridge;
        this.url = str;
    }

    public final void onResult(int returnCode, Object data) {
        MiniAppParams miniAppParams = (MiniAppParams) data;
        if (returnCode == 1) {
            JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(Uri.parse(miniAppParams.getUrl()), null, new BridgeUrlParseCallback(this, miniAppParams, 8));
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("reloadWindow StartUpHook: ");
        SentryLogcatAdapter.w("JsViewRuntimeBridge", sb.append(returnCode).toString());
    }
}
