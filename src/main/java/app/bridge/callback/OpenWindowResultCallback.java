/*
 * Links the openWindow startup hook to the shared URL parser by handing itself, the hook's params
 * and the tag 7 to a BridgeUrlParseCallback.
 */
package app.bridge.callback;

import android.net.Uri;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Continues openWindow after the startup hook. Code 1 re-parses the returned params' URL. Any
 * other code is logged and rejects the promise with that code.
 */
public final class OpenWindowResultCallback implements Common.CommonResultCallback {
    public final JsViewRuntimeBridge bridge;
    public final String url;
    public final JsPromise promise;

    public OpenWindowResultCallback(JsViewRuntimeBridge bridge, String str, JsPromise jsPromise) {
        this.bridge = bridge;
        this.url = str;
        this.promise = jsPromise;
    }

    public final void onResult(int returnCode, Object data) {
        // The cast comes before the branch, so a failing hook must still pass a MiniAppParams or
        // null; on code 1 a null would fail at getUrl.
        MiniAppParams miniAppParams = (MiniAppParams) data;
        if (returnCode == 1) {
            // Tag 7 sets this path apart from the 8 and 9 passed by the reload and open-mini-app
            // callbacks.
            JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(Uri.parse(miniAppParams.getUrl()), null, new BridgeUrlParseCallback(this, miniAppParams, 7));
        } else {
            SentryLogcatAdapter.w("JsViewRuntimeBridge", "openWindow StartUpHook: " + returnCode);
            this.bridge.promiseCallback(true, this.promise, returnCode, "StartUpHook error");
        }
    }
}
