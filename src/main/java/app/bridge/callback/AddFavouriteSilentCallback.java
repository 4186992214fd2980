/*
 * Finishes the silent add after the mini-app info lookup. It applies the same -1 and
 * name/signature checks as the other add callbacks, rejecting with "fail"/"get_signkey_fail".
 * Otherwise it passes the URL, the info and the promise to the bridge's addFavouriteSilent, with
 * no host-type or signature-list match.
 */
package app.bridge.callback;

import android.text.TextUtils;

import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.util.Common;

import java.util.HashMap;

import util.CommonUtils;

public final class AddFavouriteSilentCallback implements Common.CommonResultCallback {

    /**
     * Holds the bridge, the URL, the reply map and the promise of the request being handled.
     */
    public final AddFavouriteSilentParserCallback parserCallback;

    public AddFavouriteSilentCallback(AddFavouriteSilentParserCallback addFavouriteSilentParserCallback) {
        this.parserCallback = addFavouriteSilentParserCallback;
    }

    /**
     * Called with the result of the {@link MiniAppInfo minApp info} lookup.
     *
     * @param resultCode the result code
     * @param obj        the {@link MiniAppInfo minApp info}
     */
    @Override
    public final void onResult(int resultCode, Object obj) {
        MiniAppInfo miniAppInfo = (MiniAppInfo) obj;
        AddFavouriteSilentParserCallback parserCallback = this.parserCallback;
        if (resultCode == -1) {
            CommonUtils.appendAndLog(new StringBuilder("Add minapp favourite faild, no signkey, url:"), parserCallback.url, "JsViewRuntimeBridge");
            HashMap map = parserCallback.params;
            map.put("code", "fail");
            map.put("error", "get_signkey_fail");
            parserCallback.promise.reject(Common.toJSON(map));
            return;
        }
        // The name must be non-empty and the signature list must hold at least one entry; a null
        // list and an empty list are both refused.
        if (TextUtils.isEmpty(miniAppInfo.getAppName()) || miniAppInfo.getAppSignature() == null || miniAppInfo.getAppSignature().isEmpty()) {
            CommonUtils.appendAndLog(new StringBuilder("Add minapp favourite faild, check info failed, url:"), parserCallback.url, "JsViewRuntimeBridge");
            HashMap map = parserCallback.params;
            map.put("code", "fail");
            map.put("error", "get_signkey_fail");
            parserCallback.promise.reject(Common.toJSON(map));
            return;
        }
        // The bridge now owns the promise and is left to settle it.
        parserCallback.bridge.addFavouriteSilent(parserCallback.url, miniAppInfo, parserCallback.promise);
    }
}
