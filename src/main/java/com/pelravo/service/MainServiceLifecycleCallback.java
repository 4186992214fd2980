/*
 * Forwards mini-app lifecycle events from the JSViewParent to the app-wide notifier and keeps
 * MainService's map of AccountPayBridge objects in step. On create, a bridge is enabled for the
 * app and stored. On release, the bridge is removed and released, the time the app was shown is
 * logged, and the service stops once the parent has no child views left.
 */
package com.pelravo.service;

import android.util.Log;

import com.pelravo.chmarket.AccountPayBridge;
import com.pelravo.js_view_app.JSViewAppNotifier;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppLifecycleCallback;
import com.pelravo.js_view_app.MiniAppLifecycleDispatcher;
import com.pelravo.js_view_app.util.BiLog;

public final class MainServiceLifecycleCallback implements MiniAppLifecycleCallback {
  public final MainService service;

  public MainServiceLifecycleCallback(MainService service) {
    this.service = service;
  }

  @Override
  public final void onAppCreate(MiniApp app) {
    Log.d("MainService", "onAppCreate:" + app.getParams());
    MainService service = this.service;
    AccountPayBridge bridge = AccountPayBridge.enableBridge(app, service.getApplication(), null);
    service.mAccountBridges.put(app, bridge);
    JSViewAppNotifier.notifyMiniAppOnCreate(app);
  }

  @Override
  public final void onAppPause(MiniApp app) {
    MiniAppLifecycleDispatcher.notifyAppCreate(this, app);
  }

  @Override
  public final void onAppRelease(MiniApp app) {
    Log.d("MainService", "onAppRelease:" + app.getParams());
    MainService service = this.service;
    AccountPayBridge bridge = service.mAccountBridges.remove(app);
    if (bridge != null) {
      bridge.release();
    }
    // A show time of 0 means the app was never shown, so no quit log is written. Otherwise the
    // duration is whole seconds, so an app shown 125400 ms ago logs 125.
    if (app.getShowTime() != 0) {
      String appVersion = null, appTitle = null, appName = null;
      if (app.getAppInfo() != null) {
        appVersion = app.getAppInfo().getAppVersion();
        appTitle = app.getAppInfo().getAppTitle();
        appName = app.getAppInfo().getAppName();
      }
      BiLog.miniAppQuitLog(service.getApplicationContext(), appVersion, (System.currentTimeMillis() - app.getShowTime()) / 1000, app.getParams().getUrl(), appTitle, appName);
    }
    JSViewAppNotifier.notifyMiniAppOnRelease(app);
    // Stops the service only if the released app had a view and the parent now has no children.
    if (app.getJsView() != null && service.mJSViewParent.getChildCount() == 0) {
      service.stopSelf();
    }
  }

  @Override
  public final void onAppResume(MiniApp app) {
    MiniAppLifecycleDispatcher.notifyAppRelease(this, app);
  }

  @Override
  public final void onAppStart(MiniApp app) {
    Log.d("MainService", "onAppStart:" + app.getParams());
    JSViewAppNotifier.notifyMiniAppOnStart(app);
  }

  @Override
  public final void onAppStop(MiniApp app) {
    Log.d("MainService", "onAppStop:" + app.getParams());
    JSViewAppNotifier.notifyMiniAppOnStop(app);
  }
}
