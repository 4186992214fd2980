/*
 * Runs on the main thread after CoreUpdateThread has prepared DNS. It tells every registered
 * listener that loading has started, then asks JsViewRequestSdkProxy for the core, using the
 * manager's current debug port and a CoreVersionReadyCallback. Afterwards it moves mDebugPort on
 * by 10 and records the market code.
 */
package com.pelravo.js_view_app;

import android.app.Application;

import com.pelravo.js_view_app.util.JSViewSDKInfo;
import com.pelravo.js_view_app.util.JsViewRequestSdkProxy;

public final class CoreStartTask implements Runnable {
    public final CoreUpdateThread task;
    public final String coreUrl;
    public final Application application;
    public final boolean forceLoad;

    public CoreStartTask(final CoreUpdateThread task, final String coreUrl, final Application application, final boolean forceLoad) {
        this.task = task;
        this.coreUrl = coreUrl;
        this.application = application;
        this.forceLoad = forceLoad;
    }

    @Override
    public final void run() {
        final CoreUpdateThread task = this.task;
        final JSViewCoreManager manager = task.coreManager;

        synchronized (manager.mListeners) {
            // Looping over a toArray snapshot lets a listener change mListeners from inside its
            // own callback without a ConcurrentModificationException; the lock is held for the
            // whole loop.
            Object[] listeners = manager.mListeners.toArray();
            for (Object listener : listeners) {
                ((JSViewCoreManager.CoreLoadingStateListener) listener).onCoreStartLoad(this.coreUrl);
            }
        }

        JsViewRequestSdkProxy.requestJsViewSdk(
            application,
            coreUrl,
            manager.mDebugPort,
            new CoreVersionReadyCallback(
                manager,
                application,
                coreUrl,
                forceLoad
            )
        );
        // Example: if the first request used port P, the next request made through here uses P +
        // 10.
        manager.mDebugPort = manager.mDebugPort + 10;
        // Set market code.
        JSViewSDKInfo.getInstance().setMarketCode(this.application);
    }
}
