/*
 * Collects a mini app's details and signing keys for a URL and reports them as a MiniAppInfo to
 * the given callback. Depending on the core version range of the bridge's current mini app, it
 * either reads the keys from the file header at the URL or asks the JsView to load the remote app
 * config, where RemoteAppConfigResultCallback finishes the job. Both paths report code 1.
 */
package app.bridge.callback;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.JsFileHeaderProc;

import java.util.ArrayList;

public final class SignatureFetchTask implements Runnable {
    public final JsViewRuntimeBridge bridge;
    public final String url;
    public final Common.CommonResultCallback callback;

    public SignatureFetchTask(JsViewRuntimeBridge bridge, String str, Common.CommonResultCallback commonResultCallback) {
        this.bridge = bridge;
        this.url = str;
        this.callback =commonResultCallback;
    }

    public final void run() {
        String coreVersionRangeWithDefault = this.bridge.mJsViewItem.getMiniApp().getParams().getCoreVersionRangeWithDefault();
        // Without a new enough core, read the signatures from the file header instead of the app config
        if (TextUtils.isEmpty(coreVersionRangeWithDefault) || JSViewCoreManager.getIntCoreVersion(coreVersionRangeWithDefault) < 811086) {
            Bundle bundle = new Bundle();
            // The header reader fills the bundle passed in and returns the key list separately.
            ArrayList publicKeyListAndMiscFromUrl = JsFileHeaderProc.getPublicKeyListAndMiscFromUrl(this.url, bundle);
            Log.d("JsViewRuntimeBridge", "sign_key_array: " + publicKeyListAndMiscFromUrl.toString());
            Log.d("JsViewRuntimeBridge", "bundle: " + bundle.toString());
            MiniAppInfo bundleToMiniAppInfo = MiniAppInfo.bundleToMiniAppInfo(bundle);
            // An empty key list leaves the signature as bundleToMiniAppInfo set it, and code 1 is
            // still reported.
            if (publicKeyListAndMiscFromUrl.size() > 0) {
                bundleToMiniAppInfo.setAppSignature(publicKeyListAndMiscFromUrl);
            }
            this.callback.onResult(1, bundleToMiniAppInfo);
            return;
        }
        this.bridge.mJsViewItem.getJsView().loadAppConfigFromUrl(this.url, new RemoteAppConfigResultCallback(this));
    }
}
