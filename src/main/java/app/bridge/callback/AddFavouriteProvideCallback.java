/*
 * Rewrites an already stored favourite entry once the mini-app info for the URL is known. After
 * the same -1 and name/signature checks as the add flow, it reads the stored entry for the app
 * name from the bridge and requires that entry's signKey to equal the info's first signature. For
 * non-system hosts it also requires the host's own signature list to contain that key. It then
 * writes a fresh JSON record, keeping the stored timestamp, through ContentResolver.update to a
 * SharedDataProvider URI under the app's package, and resolves the promise with "success".
 * Failures reject with "get_signkey_fail", "not_found" or "signkey_confliction".
 */
package app.bridge.callback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.CommonUtils;

public final class AddFavouriteProvideCallback implements Common.CommonResultCallback {

    public final FavouriteAddParserCallback parserCallback;

    public AddFavouriteProvideCallback(FavouriteAddParserCallback favouriteAddParserCallback) {
        this.parserCallback = favouriteAddParserCallback;
    }

    @Override
    public final void onResult(int resultCode, Object obj) {
        MiniAppInfo miniAppInfo = (MiniAppInfo) obj;
        FavouriteAddParserCallback parserCallback = this.parserCallback;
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
        JsViewRuntimeBridge jsViewRuntimeBridge = parserCallback.bridge;
        String appName = miniAppInfo.getAppName();
        String stored = jsViewRuntimeBridge.getFavouriteProvide(appName);
        JsPromise jsPromiseWrapper = parserCallback.promise;
        HashMap map = parserCallback.params;
        // With no stored entry for this app name, the promise is rejected with not_found and the
        // provider is never touched.
        if (stored == null) {
            map.put("code", "fail");
            map.put("error", "not_found");
            jsPromiseWrapper.reject(Common.toJSON(map));
            return;
        }
        JSONObject storedObject = Common.parseObject(stored);
        // The null fallback makes a missing signKey come back as null, which the next check treats
        // as a mismatch.
        String localSignKey = storedObject.optString("signKey", null);
        String signKey = (String) miniAppInfo.getAppSignature().get(0);
        // Example: a stored signKey "A" and an info first signature "B" give signkey_confliction,
        // and nothing is written.
        if (localSignKey == null || !localSignKey.equals(signKey)) {
            Log.d("JsViewRuntimeBridge", "getFavourite signKey not valid, signKey:" + signKey + ", signKeyLocal:" + localSignKey);
            map.put("code", "fail");
            map.put("error", "signkey_confliction");
            jsPromiseWrapper.reject(Common.toJSON(map));
            return;
        }
        JsViewRuntimeBridge bridge = parserCallback.bridge;
        if (!bridge.mJsViewItem.isSystemTvMiniAPP()) {
            boolean found = false;
            ArrayList<String> miniAppSignArray = bridge.mJsViewItem.getMiniAppSignature();
            if (miniAppSignArray != null && miniAppSignArray.size() > 0) {
                int position = 0;
                // Walks the host's signatures looking for signKey; running off the end without a
                // match falls through to found = false.
                while (true) {
                    if (position < miniAppSignArray.size()) {
                        if (miniAppSignArray.get(position).equals(signKey)) {
                            found = true;
                            break;
                        } else {
                            ++position;
                            continue;
                        }
                    }
                    found = false;
                    break;
                }
            }
            // A host with no signatures lists no signKey either, so it is refused too.
            if (!found) {
                map.put("code", "fail");
                map.put("error", "get_signkey_fail");
                jsPromiseWrapper.reject(Common.toJSON(map));
                return;
            }
        }
        String packageName = bridge.mContext.getPackageName();
        String providerBase = CommonUtils.concat3("content://", packageName, ".sp.SharedDataProvider/sp");
        ContentResolver contentResolver = bridge.mContext.getContentResolver();
        // Slashes in the app name become dots so the name stays one path segment. Example: "a/b"
        // becomes "a.b".
        Uri uri = Uri.parse(providerBase + "/favourite/insert/" + miniAppInfo.getAppName().replace("/", ".") + "/" + packageName);
        ContentValues cValues = new ContentValues();
        JSONObject favouriteJson = new JSONObject();
        try {
            favouriteJson.put("URL", parserCallback.url);
            favouriteJson.put("title", miniAppInfo.getAppTitle());
            favouriteJson.put("icon", miniAppInfo.getAppIcon());
            favouriteJson.put("rectIcon", miniAppInfo.getAppRectIcon());
            favouriteJson.put("version", miniAppInfo.getAppVersion());
            favouriteJson.put("signKey", signKey);
            favouriteJson.put("appName", miniAppInfo.getAppName());
            // optLong yields 0 when the stored object has no timestamp, so the rewritten record
            // keeps either the old time or 0.
            favouriteJson.put("timestamp", storedObject.optLong("timestamp"));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        cValues.put("value", favouriteJson.toString());
        Log.d("JsViewRuntimeBridge", "addFavouriteToProvide: " + cValues.toString());
        // The count of updated rows is not checked; the promise resolves as success whatever it
        // is.
        contentResolver.update(uri, cValues, null, null);
        map.put("code", "success");
        map.put("error", "");
        jsPromiseWrapper.resolve(Common.toJSON(map));
    }
}
