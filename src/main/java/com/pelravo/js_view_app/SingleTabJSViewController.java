/*
 * Restricts DefaultJSViewController to one tab by refusing every new-tab request.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewParent;

/**
 * A tab controller which will not open new tab for mini-app.
 */
public final class SingleTabJSViewController extends DefaultJSViewController {

    public SingleTabJSViewController(JSViewParent parent) {
        super(parent);
    }

    @Override
    public final boolean openMiniAppInNewTab(MiniAppParams params) {
        return false;
    }
}
