/*
 * Runs when the mini app's JsView reports its app config. It copies the config into a fresh
 * Bundle, keeps it on the item and builds the mini app's info from it. When a signature digest
 * matches a fixed value, it also marks the item as a system TV mini app.
 */
package app.jsview.callbacks;

import android.os.Bundle;
import android.util.Log;

import androidx.core.app.f;

import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.view.JSViewItem;

import io.sentry.android.core.SentryLogcatAdapter;

public final class AppConfigRunnable implements Runnable {
    public final JSViewItem item;

    public AppConfigRunnable(JSViewItem jSViewItem) {
        this.item = jSViewItem;
    }

    @Override
    public final void run() {
        MiniAppInfo bundleToMiniAppInfo;
        Log.d("JSViewItem", "App config is ready");
        Bundle bundle = new Bundle();
        this.item.mMiniApp.getJsView().getAppConfig(bundle);
        Log.d("JSViewItem", bundle.toString());
        // The first stored config wins: a later run logs a warning and drops the bundle it just
        // read, leaving the app info untouched.
        if (this.item.mAppConfig != null) {
            SentryLogcatAdapter.w("JSViewItem", "App config is exist");
            return;
        }
        this.item.mAppConfig = bundle;
        bundleToMiniAppInfo = MiniAppInfo.bundleToMiniAppInfo(bundle);
        if (bundle.containsKey("SignatureMd5")) {
            bundleToMiniAppInfo.setAppSignatureMd5(bundle.getStringArrayList("SignatureMd5"));
            // Any matching entry sets the flag; this loop only ever sets it and never clears it.
            for (int i = 0; i < bundleToMiniAppInfo.getAppSignatureMd5().size(); i++) {
                if ("617a4e5ebebcb031206b8885c723290b".equals(bundleToMiniAppInfo.getAppSignatureMd5().get(i))) {
                    this.item.mIsSystemTvMiniAPP = true;
                }
            }
        }
        if (bundle.containsKey("Signature")) {
            bundleToMiniAppInfo.setAppSignature(bundle.getStringArrayList("Signature"));
        }
        this.item.mMiniApp.setAppInfo(bundleToMiniAppInfo);
        // The follow-up is queued on the main handler only when the params' core version range
        // resolves to at least the shown threshold.
        if (JSViewCoreManager.getIntCoreVersion(this.item.mCurrentParams.getCoreVersionRangeWithDefault()) >= 811136) {
            this.item.mMainHandler.post(new f(8, this));
        }
    }
}
