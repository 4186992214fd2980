/*
 * Opens the startup hook's returned mini-app params in a new tab through the bridge's JsView
 * controller and settles the promise from the outcome. A missing controller counts as not opened,
 * so the promise is rejected with 3 and the message openMiniAppInNewTab reject; a successful open
 * resolves with 1 and an empty message.
 */
package app.bridge.callback;

import android.util.Log;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;
import io.sentry.android.core.SentryLogcatAdapter;

public final class OpenMiniAppInNewTabCallback implements Common.CommonResultCallback {

    public final JsViewRuntimeBridge bridge;
    public final JsPromise promise;

    public OpenMiniAppInNewTabCallback(JsViewRuntimeBridge bridge, JsPromise jsPromise) {
        this.bridge = bridge;
        this.promise = jsPromise;
    }

    public final void onResult(int returnCode, Object data) {
        MiniAppParams miniAppParams = (MiniAppParams) data;
        if (returnCode == 1) {
            boolean opened = false;
            if (this.bridge.mJsViewItem.getJsViewController() != null) {
                opened = this.bridge.mJsViewItem.getJsViewController().openMiniAppInNewTab(miniAppParams);
            }
            Log.d("JsViewRuntimeBridge", "openMiniAppInNewTab:" + opened);
            if (!opened) {
                this.bridge.promiseCallback(true, this.promise, 3, "openMiniAppInNewTab reject");
            } else {
                this.bridge.promiseCallback(false, this.promise, 1, "");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("openMiniAppInNewTab StartUpHook: ");
        SentryLogcatAdapter.w("JsViewRuntimeBridge", sb.append(returnCode).toString());
        // A hook code other than 1 goes unchanged into the rejection, with the message StartUpHook
        // error instead of the tab-open message.
        this.bridge.promiseCallback(true, this.promise, returnCode, "StartUpHook error");
    }
}
