package app.bridge.callback;

import android.util.Log;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;
import io.sentry.android.core.SentryLogcatAdapter;

public final class StartUrlInNewTabCallback implements Common.CommonResultCallback {
    public final JsViewRuntimeBridge bridge;
    public final JsPromise promise;

    public StartUrlInNewTabCallback(JsViewRuntimeBridge bridge, JsPromise jsPromise) {
        this.bridge = bridge;
        this.promise = jsPromise;
    }

    /**
     * Code 1 registers a sub-window observer and stores its key in the params before opening, so
     * the key travels with the params. A tab that did not open rejects the promise with 3, and any
     * other hook code rejects it with that code.
     */
    public final void onResult(int returnCode, Object data) {
        MiniAppParams miniAppParams = (MiniAppParams) data;
        if (returnCode == 1) {
            miniAppParams.setKey(this.bridge.initSubWindowObserver(this.promise));
            boolean opened = false;
            if (this.bridge.mJsViewItem.getJsViewController() != null) {
                opened = this.bridge.mJsViewItem.getJsViewController().openMiniAppInNewTab(miniAppParams);
            }
            // A missing controller counts as not opened. The observer just created is then
            // stopped, released and cleared, so it is not left watching.
            if (!opened) {
                Log.d("JsViewRuntimeBridge", "startUrlInNewTab:" + opened);
                if (this.bridge.mSubWindowDataObserver != null) {
                    this.bridge.mSubWindowDataObserver.stopWatching();
                    this.bridge.mSubWindowDataObserver.release();
                    this.bridge.mSubWindowDataObserver = null;
                }
                this.bridge.promiseCallback(true, this.promise, 3, "startUrlInNewTab reject");
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("startUrlInNewTab StartUpHook: ");
        SentryLogcatAdapter.w("JsViewRuntimeBridge", sb.append(returnCode).toString());
        this.bridge.promiseCallback(true, this.promise, returnCode, "StartUpHook error");
    }
}
