/*
 * Callbacks run when a JsView is created and when it is released.
 */
package com.pelravo.js_view_app;

import com.solvetra.jsview.JsView;

public interface JsviewStateNotify {
    void JsviewCreate(JsView jsView);

    void JsviewRelease(JsView jsView);
}
