/*
 * Handles clicks on the favourite prompt's buttons. The left button logs a click tagged "0" and
 * asks the bridge to add the favourite to the provider with the stored URL, info and promise.
 * Every other button logs a click tagged "1" and rejects the promise with "fail"/"cancel". Both
 * paths dismiss the dialog afterwards, and each logged click carries the seconds since the dialog
 * was shown.
 */
package app.bridge.callback;

import android.view.View;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.view.FavouriteDialog;

import java.util.HashMap;

public final class FavouriteDialogClickListener implements View.OnClickListener {

    public final JsViewRuntimeBridge bridge;

    public final FavouriteDialog dialog;

    public final String url;

    public final MiniAppInfo info;

    public final JsPromise promise;

    /**
     * Read only on the cancel path.
     */
    public final HashMap params;

    public FavouriteDialogClickListener(JsViewRuntimeBridge jsViewRuntimeBridge, FavouriteDialog favouriteViewDialog, String str, MiniAppInfo miniAppInfo, JsPromise jsPromise, HashMap hashMap) {
        this.bridge = jsViewRuntimeBridge;
        this.dialog = favouriteViewDialog;
        this.url = str;
        this.info = miniAppInfo;
        this.promise = jsPromise;
        this.params = hashMap;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.btn_left) {
            BiLog.pageClick(this.bridge.mContext, view, "popup", "收藏提示", "确定", "0", (System.currentTimeMillis() - this.dialog.getShowTime()) / 1000);
            JsViewRuntimeBridge jsViewRuntimeBridge = this.bridge;
            String str = this.url;
            MiniAppInfo miniAppInfo = this.info;
            // The promise is handed on, so the bridge settles it on this path rather than this
            // listener.
            jsViewRuntimeBridge.addFavouriteToProvide(str, miniAppInfo, this.promise);
            this.dialog.dismiss();
        } else {
            BiLog.pageClick(this.bridge.mContext, view, "popup", "收藏提示", "取消", "1", (System.currentTimeMillis() - this.dialog.getShowTime()) / 1000);
            this.params.put("code", "fail");
            this.params.put("error", "cancel");
            this.promise.reject(Common.toJSON(this.params));
            this.dialog.dismiss();
        }
    }
}
