/*
 * Receives mini app lifecycle events for the main page and logs each one. Create, start, stop and
 * release are forwarded to JSViewAppNotifier, while resume and pause are only logged. Release also
 * writes a quit record with the time the app was shown and stops the default startup screen.
 */
package com.pelravo.js_view_app;

import android.util.Log;

import com.pelravo.js_view_app.util.BiLog;

public final class MainPageLifecycleCallback implements MiniAppLifecycleCallback {

    public final MainPageProxy proxy;
    public MainPageLifecycleCallback(MainPageProxy page){
        proxy = page;
    }


    @Override
    public final void onAppCreate(MiniApp app) {
        Log.d("MainPageProxy", "onAppCreate:" + app.getParams());
        JSViewAppNotifier.notifyMiniAppOnCreate(app);
    }

    @Override
    public final void onAppStart(MiniApp app) {
        Log.d("MainPageProxy", "onAppStart:" + app.getParams());
        JSViewAppNotifier.notifyMiniAppOnStart(app);
    }

    @Override
    public final void onAppResume(MiniApp app) {
        Log.d("MainPageProxy", "onAppResume:" + app.getParams());
    }

    @Override
    public final void onAppPause(MiniApp app) {
        Log.d("MainPageProxy", "onAppPause:" + app.getParams());
    }

    @Override
    public final void onAppStop(MiniApp app) {
        Log.d("MainPageProxy", "onAppStop:" + app.getParams());
        JSViewAppNotifier.notifyMiniAppOnStop(app);
    }

    @Override
    public final void onAppRelease(MiniApp app) {
        Log.d("MainPageProxy", "onAppRelease:" + app.getParams());
        // A show time of zero skips the quit record; missing app info yields null version, title
        // and name.
        if (app.getShowTime() != 0) {
            // mini app quit
            String app_version = app.getAppInfo() == null ? null : app.getAppInfo().getAppVersion();
            String app_title = app.getAppInfo() == null ? null : app.getAppInfo().getAppTitle();
            String app_name = app.getAppInfo() == null ? null : app.getAppInfo().getAppName();
            // Duration is whole seconds by integer division, e.g. shown 90,750 ms ago gives 90.
            BiLog.miniAppQuitLog(proxy.mActivity, app_version, (System.currentTimeMillis() - app.getShowTime()) / 1000,
                    app.getParams().getUrl(), app_title, app_name);
        }

        JSViewAppNotifier.notifyMiniAppOnRelease(app);

        // The startup renderer is optional; when set, loading stops before the startup view is
        // hidden.
        if (proxy.mDefaultStartupRenderer != null) {
            proxy.mDefaultStartupRenderer.stopLoading();
            proxy.mDefaultStartupRenderer.hideStartup();
        }
    }
}
