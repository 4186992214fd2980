/*
 * Decides whether a finishing mini app is the last one shown by the main page, and if so finishes
 * the whole activity.
 */
package com.pelravo.js_view_app;

import android.util.Log;

import com.pelravo.js_view_app.view.JSViewParent;

public final class MainPageBeforeFinishListener implements JSViewParent.OnMiniAppBeforeFinish {

    public final MainPageProxy proxy;
    public MainPageBeforeFinishListener(MainPageProxy page) {
        proxy = page;
    }

    @Override
    public final boolean onBeforeFinish(MiniApp app) {
        // True when no JS views remain, or exactly one remains and its top view holds this app.
        boolean topApp = (proxy.mJSViewParent.getChildCount() == 0
                || (proxy.mJSViewParent.getChildCount() == 1 && proxy.mJSViewParent.getTopJSView() != null
                && proxy.mJSViewParent.getTopJSView().getMiniApp() == app));
        if (topApp) {
            Log.d("MainPageProxy", "last app finish.");

            proxy.mActivity.finish();
            return true;
        }

        return false;
    }
}
