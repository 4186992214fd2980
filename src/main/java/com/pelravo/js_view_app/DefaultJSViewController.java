/*
 * Forwards each request to the one JSViewParent it was built with: opening loads the params there,
 * and warming, warm loading and removal pass their warm id to the same parent.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.js_view_app.view.JSViewParent;

/**
 * Opens mini apps in its own {@link JSViewParent}. It knows no page to open a new tab in, so
 * {@link #openMiniAppInNewTab} answers false; the app's controller does that.
 */
public class DefaultJSViewController implements JSViewController {
    protected final JSViewParent mJSViewParent;

    public DefaultJSViewController(JSViewParent parent) {
        mJSViewParent = parent;
    }

    @Override
    public boolean openMiniApp(MiniAppParams params) {
        mJSViewParent.loadParams(params);
        // Always true: the request counts as handled once the parent has it, whatever the load
        // does later.
        return true;
    }

    @Override
    public boolean openMiniAppInNewTab(MiniAppParams params) {
        // False tells the caller that no tab was opened; MyJsViewController overrides this.
        return false;
    }

    @Override
    public void warmUpMiniApp(int warmId, MiniAppParams params, JSViewItem parent) {
        mJSViewParent.warmUpMiniApp(warmId, params, parent);
    }

    @Override
    public boolean warmLoadMiniApp(int warmId, MiniAppParams params) {
        // The answer is true every time, whether or not anything was warmed under warmId.
        mJSViewParent.warmLoadMiniApp(warmId, params);
        return true;
    }

    @Override
    public void removeWarmed(int warmId) {
        mJSViewParent.removeWarmed(warmId);
    }
}
