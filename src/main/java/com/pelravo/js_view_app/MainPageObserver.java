/*
 * Watches mini app loading for the main page and passes each event on to the observer registered
 * with JSViewApp, when one is registered. Load success also writes a startup record, and progress
 * updates are dropped. Load failure with code -4 is handled here instead of being forwarded: the
 * app is reopened in a new tab if a JS view is showing, otherwise the activity restarts itself in
 * a new process unless JSViewAppNotifier handles the core mismatch.
 */
package com.pelravo.js_view_app;

import android.content.Intent;
import android.util.Log;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.BiLog;

public final class MainPageObserver implements MiniAppObserver {

    public final MainPageProxy proxy;
    public MainPageObserver(MainPageProxy page){
        proxy = page;
    }

    @Override
    public final void onMiniAppStartLoad(MiniApp app) {
        Log.d("MainPageProxy", "onMiniAppStartLoad:" + app.getParams());
        if(JSViewApp.getInstance().getMiniAppObserver()!=null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppStartLoad(app);
    }

    @Override
    public final void onMiniAppLoadProgress(MiniApp app, int progress) {

    }

    @Override
    public final void onMiniAppVisibleReady(MiniApp app) {
        Log.d("MainPageProxy", "onMiniAppVisibleReady:");
        if(JSViewApp.getInstance().getMiniAppObserver()!=null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppVisibleReady(app);
    }

    @Override
    public final void onMiniAppLoadSuccess(MiniApp app) {
        Log.d("MainPageProxy", "onMiniAppLoadSuccess:" + app.getParams());
        String app_version = app.getAppInfo() == null ? null : app.getAppInfo().getAppVersion();
        String app_title = app.getAppInfo() == null ? null : app.getAppInfo().getAppTitle();
        String app_name = app.getAppInfo() == null ? null : app.getAppInfo().getAppName();
        // The second record field is passed as an empty string; null app info gives null version,
        // title and name.
        BiLog.MiniAppStartUpLog(proxy.mActivity, app_version, "", app.getParams().getUrl(), app_title, app_name);

        if(JSViewApp.getInstance().getMiniAppObserver()!=null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppLoadSuccess(app);
    }

    @Override
    public final void onMiniAppLoadFail(MiniApp app, int errCode) {
        Log.d("MainPageProxy", "onMiniAppLoadFail:" + app.getParams());
        if (errCode == -4) {
            if (proxy.mJSViewParent.getTopJSView() != null) {
                // With a JS view already on top, the params go to a new tab and this app is
                // finished.
                proxy.mJSViewController.openMiniAppInNewTab(app.getParams());
                app.finish(false);
            } else {
                // A false return from the mismatch notifier, given the last core version, triggers
                // the restart below.
                if (!JSViewAppNotifier.notifyJSViewCoreMismatch(
                        JSViewCoreManager.getInstance().getLastCoreVersion(), app.getParams())) {
                    Log.d("MainPageProxy", "Do reload...");

                    proxy.mActivity.finish();

                    Intent intent = new Intent(proxy.mActivity.getApplicationContext(), proxy.mActivity.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The relaunch carries the original intent's extras, else the last params as a
                    // bundle, or no extras if both are null.
                    if (proxy.mIntent != null)
                        intent.putExtras(proxy.mIntent);
                    else if (proxy.mLastParams != null)
                        intent.putExtras(proxy.mLastParams.toBundle());
                    proxy.mActivity.startActivity(intent);

                    // The new activity is started before the process exits, so the relaunch is
                    // already requested when it goes down.
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        } else {
            if(JSViewApp.getInstance().getMiniAppObserver()!=null)
                JSViewApp.getInstance().getMiniAppObserver().onMiniAppLoadFail(app, errCode);
        }
    }

    @Override
    public final void onMiniAppBackupSwitching(MiniApp app, MiniAppParams oldParams, MiniAppParams newParams) {
        if(JSViewApp.getInstance().getMiniAppObserver()!=null)
            JSViewApp.getInstance().getMiniAppObserver().onMiniAppBackupSwitching(app, oldParams, newParams);
    }
}
