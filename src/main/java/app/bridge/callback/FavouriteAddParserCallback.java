/*
 * Handles the result of parsing a mini-app URL when adding a favourite. Code 1 passes the parsed
 * URL to the bridge's GetTvMiniAppInfoByUrl with an AddFavouriteProvideCallback that wraps this
 * object; any other code logs the original URL and rejects the promise.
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

public final class FavouriteAddParserCallback implements ParserCallback {
    public final JsViewRuntimeBridge bridge;
    public final String url;
    public final HashMap params;
    public final JsPromise promise;

    public FavouriteAddParserCallback(JsViewRuntimeBridge bridge,String str, HashMap hashMap, JsPromise jsPromise) {
        this.bridge = bridge;
        this.url = str;
        this.params = hashMap;
        this.promise = jsPromise;
    }

    public final void callback(int returnCode, MiniAppParams miniAppParams, Collection collection) {
        if (returnCode == 1) {
            this.bridge.GetTvMiniAppInfoByUrl(miniAppParams.getUrl(), new AddFavouriteProvideCallback(this));
            return;
        }
        StringBuilder sb = new StringBuilder("Add minapp favourite faild, url:");
        CommonUtils.appendAndLog(sb, this.url, "JsViewRuntimeBridge");
        // Writes into the caller's params map, replacing any existing code and error entries, and
        // the whole map becomes the JSON rejection payload.
        this.params.put("code", "fail");
        this.params.put("error", "get_signkey_fail");
        this.promise.reject(Common.toJSON(this.params));
    }
}
