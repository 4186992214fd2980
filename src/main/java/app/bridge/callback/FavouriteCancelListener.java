/*
 * Handles the cancelling of a favourite dialog. It rejects the promise with code "fail" and error
 * "cancel", then logs a page-quit event for a popup together with how long the dialog stayed
 * shown. The type only picks which of two titles the event carries; both branches reject in the
 * same way.
 */
package app.bridge.callback;

import android.content.DialogInterface;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.view.FavouriteDialog;

import java.util.HashMap;

public final class FavouriteCancelListener implements DialogInterface.OnCancelListener {

    // Selects which dialog title is logged
    public final int type;

    public final JsViewRuntimeBridge bridge;

    /**
     * Reply map whose code and error entries are overwritten before it is serialised.
     */
    public final HashMap params;

    public final JsPromise promise;

    /**
     * Its show time sets the logged duration.
     */
    public final FavouriteDialog dialog;

    public FavouriteCancelListener(JsViewRuntimeBridge bridge, HashMap hashMap, JsPromise promise, FavouriteDialog dialog, int i) {
        this.type = i;
        this.bridge = bridge;
        this.params = hashMap;
        this.promise = promise;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int i = this.type;
        FavouriteDialog favouriteViewDialog = this.dialog;
        JsViewRuntimeBridge jsViewRuntimeBridge = this.bridge;
        JsPromise jsPromise = this.promise;
        HashMap hashMap = this.params;
        switch (i) {
            case 0:
                hashMap.put("code", "fail");
                hashMap.put("error", "cancel");
                jsPromise.reject(Common.toJSON(hashMap));
                // The duration is in whole seconds. Example: shown at 10,000 ms and cancelled at
                // 12,500 ms gives 2,500 / 1,000 = 2 by integer division.
                BiLog.pageQuit(jsViewRuntimeBridge.mContext, "popup", "收藏提示", (System.currentTimeMillis() - favouriteViewDialog.getShowTime()) / 1000);
                return;
            // Any type except 0 logs the second title.
            default:
                hashMap.put("code", "fail");
                hashMap.put("error", "cancel");
                jsPromise.reject(Common.toJSON(hashMap));
                BiLog.pageQuit(jsViewRuntimeBridge.mContext, "popup", "确定取消收藏吗？", (System.currentTimeMillis() - favouriteViewDialog.getShowTime()) / 1000);
                return;
        }
    }
}
