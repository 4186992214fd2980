/*
 * Turns the app config bundle loaded for a SignatureFetchTask into a MiniAppInfo and hands it to
 * that task's callback with code 1.
 */
package app.bridge.callback;

import android.os.Bundle;

import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.bean.MiniAppInfo;

public final class RemoteAppConfigResultCallback implements JsView.RemoteAppConfigCallback {
    public final SignatureFetchTask task;

    public RemoteAppConfigResultCallback(SignatureFetchTask signatureFetchTask) {
        this.task = signatureFetchTask;
    }

    public final void onResult(Bundle bundle) {
        MiniAppInfo bundleToMiniAppInfo = MiniAppInfo.bundleToMiniAppInfo(bundle);
        // The Signature and SignatureMd5 lists are set explicitly; an absent key yields null from
        // Bundle.getStringArrayList.
        bundleToMiniAppInfo.setAppSignature(bundle.getStringArrayList("Signature"));
        bundleToMiniAppInfo.setAppSignatureMd5(bundle.getStringArrayList("SignatureMd5"));
        this.task.callback.onResult(1, bundleToMiniAppInfo);
    }
}
