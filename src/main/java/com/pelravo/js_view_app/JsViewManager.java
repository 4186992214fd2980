/*
 * Wraps one JSViewParent, fixed at construction, so a load notification can hand the stack over
 * through a single getter.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.view.JSViewParent;

/**
 * Handle on the mini-app stack that the JSView load notifications hand to the app.
 */
public final class JsViewManager {
    private final JSViewParent mJSViewParent;

    public JsViewManager(JSViewParent parent) {
        mJSViewParent = parent;
    }

    public JSViewParent getJSViewParent() {
        return mJSViewParent;
    }
}
