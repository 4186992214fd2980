/*
 * Background thread that runs prePareDns for the manager's current mCoreUpdateUrl and then
 * requests the JsView SDK with the supplied callback. Unlike the CoreUpdateThread path, it loads
 * no config, notifies no listeners, leaves mDebugPort unchanged and never switches to the main
 * thread.
 */
package com.pelravo.js_view_app;

import android.app.Application;

import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.util.JsViewRequestSdkProxy;

public final class SdkRequestThread extends Thread {
    public final JSViewCoreManager coreManager;
    public final Application application;
    public final String version;
    public final JsView.JsViewReadyCallback readyCallback;

    public SdkRequestThread(
            final JSViewCoreManager manager,
            final Application application,
            final String version,
            final JsView.JsViewReadyCallback callback
    ) {
        super();
        this.coreManager = manager;
        this.application = application;
        this.version = version;
        this.readyCallback = callback;
    }

    @Override
    public final void run() {
        this.coreManager.prePareDns(this.application, this.version, this.coreManager.mCoreUpdateUrl);
        JsViewRequestSdkProxy.requestJsViewSdk(this.application, this.version, this.coreManager.mDebugPort, this.readyCallback);
    }
}
