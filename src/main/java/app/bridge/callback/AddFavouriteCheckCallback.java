/*
 * Decides, once the mini-app info for an add-favourite request has been looked up, whether the add
 * may go on. It rejects the request's promise with code "fail" and error "get_signkey_fail" in
 * three cases: the lookup reports -1, the info lacks a name or a signature, or the host is not a
 * system TV mini-app and none of its own signatures equals the info's first signature. Otherwise
 * it passes the URL, the info and the promise to the bridge's addFavourite. All request state
 * comes from the AddFavouriteParserCallback that created it.
 */
package app.bridge.callback;

import android.text.TextUtils;

import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

import util.CommonUtils;

public final class AddFavouriteCheckCallback implements Common.CommonResultCallback {

    /**
     * Supplies the bridge, the URL, the reply map and the promise; the reply map is the parser
     * callback's own object, so entries written here land in it.
     */
    public final AddFavouriteParserCallback parserCallback;

    public AddFavouriteCheckCallback(AddFavouriteParserCallback addFavouriteParserCallback) {
        this.parserCallback = addFavouriteParserCallback;
    }

    @Override
    public final void onResult(int resultCode, Object obj) {
        // The cast runs before the result code is checked; on -1 the object is never read.
        MiniAppInfo miniAppInfo = (MiniAppInfo) obj;
        AddFavouriteParserCallback parserCallback = this.parserCallback;
        if (resultCode == -1) {
            CommonUtils.appendAndLog(new StringBuilder("Add minapp favourite faild, no signkey, url:"), parserCallback.url, "JsViewRuntimeBridge");
            HashMap map = parserCallback.params;
            map.put("code", "fail");
            map.put("error", "get_signkey_fail");
            parserCallback.promise.reject(Common.toJSON(map));
            return;
        }
        if (TextUtils.isEmpty(miniAppInfo.getAppName()) || miniAppInfo.getAppSignature() == null || miniAppInfo.getAppSignature().isEmpty()) {
            CommonUtils.appendAndLog(new StringBuilder("Add minapp favourite faild, check info failed, url:"), parserCallback.url, "JsViewRuntimeBridge");
            HashMap map = parserCallback.params;
            map.put("code", "fail");
            map.put("error", "get_signkey_fail");
            parserCallback.promise.reject(Common.toJSON(map));
            return;
        }
        // A system TV mini-app host skips the signature match entirely.
        if (parserCallback.bridge.mJsViewItem.isSystemTvMiniAPP()) {
            parserCallback.bridge.addFavourite(parserCallback.url, miniAppInfo, parserCallback.promise);
            return;
        }
        ArrayList<String> appSignature = miniAppInfo.getAppSignature();
        boolean success = false;
        // Only the first signature is compared, and the check above guarantees the list is
        // non-empty. Example: info signatures [k1, k2] and host list [k2] give no match, so the
        // request is rejected.
        String str = appSignature.get(0);
        ArrayList<String> miniAppSignArray = parserCallback.bridge.mJsViewItem.getMiniAppSignature();
        if (miniAppSignArray != null && miniAppSignArray.size() > 0) {
            for (int i2 = 0; i2 < miniAppSignArray.size(); i2++) {
                if (miniAppSignArray.get(i2).equals(str)) {
                    success = true;
                    break;
                }
            }
        }
        if (success) {
            parserCallback.bridge.addFavourite(parserCallback.url, miniAppInfo, parserCallback.promise);
            return;
        }
        HashMap map = parserCallback.params;
        map.put("code", "fail");
        map.put("error", "get_signkey_fail");
        parserCallback.promise.reject(Common.toJSON(map));
    }
}
