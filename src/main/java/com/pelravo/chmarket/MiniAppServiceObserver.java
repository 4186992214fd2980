/*
 * Receives the load events of the one mini app a MainService shows. Each event is logged under the
 * service's tag and passed on to the observer set on JSViewApp, when one is set. A load success
 * also writes the start-up record from the app's info, and a load failure stops the service after
 * passing the failure on. Progress events are dropped.
 */
package com.pelravo.chmarket;

import android.util.Log;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.service.MainService;

/**
 * The popup service's observer: it logs the start-up as the pages do, forwards every event to the
 * app's observer, and stops the service when its mini app fails to load.
 */
public final class MiniAppServiceObserver implements MiniAppObserver {
    private static final String TAG = "MainService";

    /**
     * Used both as the context of the start-up log and as the target of stopSelf after a failed
     * load.
     */
    public final MainService service;
    /** Only mode 1 (the popup service) exists. */
    public final int mode;

    public MiniAppServiceObserver(MainService service, int mode) {
        this.service = service;
        this.mode = mode;
    }

    @Override
    public void onMiniAppStartLoad(MiniApp app) {
        Log.d(TAG, "onMiniAppStartLoad:" + app.getParams());
        // The app's observer is optional, so every forward checks it first; it sees only events
        // that arrive after JSViewApp.setMiniAppObserver has been called.
        if (JSViewApp.getInstance().getMiniAppObserver() != null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppStartLoad(app);
    }

    /**
     * Progress is neither logged nor forwarded, so the app's observer never sees progress from the
     * popup service.
     */
    @Override
    public void onMiniAppLoadProgress(MiniApp app, int progress) {
    }

    @Override
    public void onMiniAppLoadSuccess(MiniApp app) {
        Log.d(TAG, "onMiniAppLoadSuccess:" + app.getParams());
        // A missing app info leaves version, title and name null instead of failing, and the
        // record is still written.
        String appVersion = app.getAppInfo() == null ? null : app.getAppInfo().getAppVersion();
        String appTitle = app.getAppInfo() == null ? null : app.getAppInfo().getAppTitle();
        String appName = app.getAppInfo() == null ? null : app.getAppInfo().getAppName();
        // The second argument is always an empty string here.
        BiLog.MiniAppStartUpLog(service, appVersion, "", app.getParams().getUrl(), appTitle, appName);
        if (JSViewApp.getInstance().getMiniAppObserver() != null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppLoadSuccess(app);
    }

    @Override
    public void onMiniAppLoadFail(MiniApp app, int errorCode) {
        Log.d(TAG, "onMiniAppLoadFail:" + errorCode + " " + app.getParams());
        // Forwarded before stopSelf, so the app's observer learns of the failure before the
        // service is asked to stop.
        if (JSViewApp.getInstance().getMiniAppObserver() != null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppLoadFail(app, errorCode);
        // The service shows one mini app only; its process ends with the service (a core version
        // mismatch, -4, needs a new process too).
        service.stopSelf();
    }

    @Override
    public void onMiniAppVisibleReady(MiniApp app) {
        Log.d(TAG, "onMiniAppVisibleReady:");
        if (JSViewApp.getInstance().getMiniAppObserver() != null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppVisibleReady(app);
    }

    @Override
    public void onMiniAppBackupSwitching(MiniApp app, MiniAppParams oldParams, MiniAppParams newParams) {
        // Backup switching is forwarded without a log line.
        if (JSViewApp.getInstance().getMiniAppObserver() != null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppBackupSwitching(app, oldParams, newParams);
    }
}
