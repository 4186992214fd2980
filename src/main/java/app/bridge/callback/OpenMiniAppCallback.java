/*
 * Continues opening a mini app once the startup hook reports back. Code 1 re-parses the URL of the
 * returned params with a BridgeUrlParseCallback tagged 9; any other code is logged and rejects the
 * promise with that code.
 */
package app.bridge.callback;

import android.net.Uri;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;

import io.sentry.android.core.SentryLogcatAdapter;

public final class OpenMiniAppCallback implements Common.CommonResultCallback {
    public final JsViewRuntimeBridge bridge;
    public final String url;
    public final JsPromise promise;

    public OpenMiniAppCallback(JsViewRuntimeBridge bridge, String str, JsPromise jsPromise) {
        this.bridge = bridge;
        this.url = str;
        this.promise = jsPromise;

    }

    public final void onResult(int returnCode, Object data) {
        // The cast runs before the code check, so every result, failures included, must carry a
        // MiniAppParams or null.
        MiniAppParams miniAppParams = (MiniAppParams) data;
        if (returnCode == 1) {
            JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(Uri.parse(miniAppParams.getUrl()), null, new BridgeUrlParseCallback(this, miniAppParams, 9));
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("openMiniApp StartUpHook: ");
        SentryLogcatAdapter.w("JsViewRuntimeBridge", sb.append(returnCode).toString());
        // Passing true takes the rejection path; the success calls in these callbacks pass false
        // with code 1.
        this.bridge.promiseCallback(true, this.promise, returnCode, "StartUpHook error");
    }
}
