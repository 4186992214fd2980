/*
 * Static pass-through that hands the application, version string, debug port and ready callback
 * unchanged to JsView.requestSdk, with no checks or defaults of its own.
 */
package com.pelravo.js_view_app.util;

import android.app.Application;

import com.solvetra.jsview.JsView;

public final class JsViewRequestSdkProxy {
    private JsViewRequestSdkProxy() {
    }

    /**
     * @param debugPort JsView's compat argument, which the core uses as its debug port.
     */
    public static void requestJsViewSdk(Application application, String version, int debugPort,
                                        JsView.JsViewReadyCallback callback) {
        JsView.requestSdk(application, version, debugPort, callback);
    }
}
