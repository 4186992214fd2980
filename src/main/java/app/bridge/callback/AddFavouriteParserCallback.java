/*
 * Starts the add-favourite flow. On a parse result of 1 it asks the bridge for the mini-app info
 * of the parsed URL and lets an AddFavouriteCheckCallback wrapping this object finish the work.
 * Any other result logs the caller's URL and rejects the promise with "fail"/"get_signkey_fail".
 */
package app.bridge.callback;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.util.Common;

import java.util.Collection;
import java.util.HashMap;

import util.CommonUtils;

public final class AddFavouriteParserCallback implements ParserCallback {

    public final JsViewRuntimeBridge bridge;

    /**
     * The caller's URL, used in log lines and later passed to addFavourite; the info lookup uses
     * the URL from the parsed params instead.
     */
    public final String url;

    public final HashMap params;

    public final JsPromise promise;

    public AddFavouriteParserCallback(JsViewRuntimeBridge jsViewRuntimeBridge, String str, HashMap hashMap, JsPromise jsPromise) {
        this.bridge = jsViewRuntimeBridge;
        this.url = str;
        this.params = hashMap;
        this.promise = jsPromise;
    }

    @Override
    public final void callback(int resultCode, MiniAppParams miniAppParams, Collection collection) {
        // Only 1 counts as success; every other code, positive or not, is rejected.
        if (resultCode == 1) {
            String url = miniAppParams.getUrl();
            AddFavouriteCheckCallback addFavouriteCheckCallback = new AddFavouriteCheckCallback(this);
            this.bridge.GetTvMiniAppInfoByUrl(url, addFavouriteCheckCallback);
            return;
        }
        CommonUtils.appendAndLog(new StringBuilder("Add minapp favourite faild, url:"), this.url, "JsViewRuntimeBridge");
        HashMap map = this.params;
        map.put("code", "fail");
        map.put("error", "get_signkey_fail");
        this.promise.reject(Common.toJSON(map));
    }
}
