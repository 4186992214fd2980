/*
 * Handles both buttons of the remove-favourite dialog. Each click first logs a page click with how
 * long the dialog was open. Then it either removes the favourite through the bridge, which takes
 * over the promise, or rejects the promise itself. The dialog is dismissed in both cases, only
 * after the promise has been handed on or rejected.
 */
package app.bridge.callback;

import android.view.View;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.view.FavouriteDialog;

import java.util.HashMap;

/**
 * Click handler for the confirm dialog that removes a favourite. Any view other than btn_left
 * counts as cancel.
 */
public final class RemoveFavouriteDialogClickListener implements View.OnClickListener {

    public final JsViewRuntimeBridge bridge;
    public final String url;
    public final FavouriteDialog dialog;
    public final JsPromise promise;
    /**
     * The caller's map, reused as the rejection body on cancel.
     */
    public final HashMap params;

    public RemoveFavouriteDialogClickListener(JsViewRuntimeBridge bridge, FavouriteDialog favouriteDialog, String str, JsPromise jsPromise, HashMap hashMap) {
        this.bridge = bridge;
        this.dialog = favouriteDialog;
        this.url = str;
        this.promise = jsPromise;
        this.params = hashMap;
    }

    public final void onClick(View view) {
        // btn_left is the confirm button; this id check is the only thing that tells confirm from
        // cancel.
        if (view.getId() == R.id.btn_left) {
            // Seconds the dialog was shown, truncated by integer division, e.g. 2500 ms gives 2.
            BiLog.pageClick(this.bridge.mContext, view, "popup", "确定取消收藏吗？", "确定", "0", (System.currentTimeMillis() - this.dialog.getShowTime()) / 1000);
            // The promise goes to removeFavouriteProvide, which settles it; this listener does not
            // settle it on confirm.
            this.bridge.removeFavouriteProvide(this.url, this.promise);
            this.dialog.dismiss();
            return;
        }
        // The same report as for confirm, with the other button label and "1" instead of "0".
        BiLog.pageClick(this.bridge.mContext, view, "popup", "确定取消收藏吗？", "取消", "1", (System.currentTimeMillis() - this.dialog.getShowTime()) / 1000);
        // Cancel rejects with error "cancel" through the caller's params map, and then the dialog
        // closes.
        this.params.put("code", "fail");
        this.params.put("error", "cancel");
        this.promise.reject(Common.toJSON(this.params));
        this.dialog.dismiss();
    }
}
