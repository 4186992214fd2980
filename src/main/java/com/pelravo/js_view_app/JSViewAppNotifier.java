package com.pelravo.js_view_app;

import android.content.Intent;

import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;

/**
 * Hands the framework's events to what the app set on {@link JSViewApp}. Without a StartUpHook a
 * start goes on; without a listener nothing is handled outside (false) and the rest does nothing.
 */
public final class JSViewAppNotifier {

    private JSViewAppNotifier() {
    }

    public static void notifyStartMiniApp(MiniAppParams params, MiniAppInfo info, Common.CommonResultCallback callback) {
        StartUpHook hook = JSViewApp.getInstance().getStartUpHook();
        if (hook == null) {
            StartUpHookHelper.startWithParams(null, params, info, callback);
        } else {
            hook.onStartMiniApp(params, info, callback);
        }
    }

    public static void notifyStartNativeApp(Intent intent, MiniAppInfo info, Common.CommonResultCallback callback) {
        StartUpHook hook = JSViewApp.getInstance().getStartUpHook();
        if (hook == null) {
            StartUpHookHelper.startWithIntent(null, intent, info, callback);
        } else {
            hook.onStartNativeApp(intent, info, callback);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean notifyStartNativeActivity(Intent intent) {
        StartUpHook hook = JSViewApp.getInstance().getStartUpHook();
        return hook == null ? StartUpHookHelper.interceptIntent(null, intent) : hook.onStartNativeActivity(intent);
    }

    public static boolean notifyOnHistoryAdd(MiniAppInfo info) {
        JSViewApp.JSViewAppListener listener = JSViewApp.getInstance().getJSViewAppListener();
        return listener != null && listener.onHistoryAdd(info);
    }

    public static boolean notifyOnHistoryRemove(MiniAppInfo info) {
        JSViewApp.JSViewAppListener listener = JSViewApp.getInstance().getJSViewAppListener();
        return listener != null && listener.onHistoryRemove(info);
    }

    public static boolean notifyJSViewCoreMismatch(String lastCoreVersion, MiniAppParams params) {
        JSViewApp.JSViewAppListener listener = JSViewApp.getInstance().getJSViewAppListener();
        return listener != null && listener.onJSViewCoreMismatch(lastCoreVersion, params);
    }

    public static boolean notifyJSViewStartLoad(JsViewManager manager, String url) {
        JSViewApp.JSViewAppListener listener = JSViewApp.getInstance().getJSViewAppListener();
        return listener != null && listener.onJSViewStartLoad(manager, url);
    }

    public static void notifyJSViewLoadSuccess(JsViewManager manager, String url) {
        JSViewApp.JSViewAppListener listener = JSViewApp.getInstance().getJSViewAppListener();
        if (listener != null) {
            listener.onJSViewLoadSuccess(manager, url);
        }
    }

    public static boolean notifyJSViewLoadFail(JsViewManager manager, int errorCode) {
        JSViewApp.JSViewAppListener listener = JSViewApp.getInstance().getJSViewAppListener();
        return listener != null && listener.onJSViewLoadFail(manager, errorCode);
    }

    public static void notifyMiniAppOnCreate(MiniApp app) {
        MiniAppLifecycleCallback callback = JSViewApp.getInstance().getMiniAppLifecycleCallback();
        if (callback != null) {
            callback.onAppCreate(app);
        }
    }

    public static void notifyMiniAppOnStart(MiniApp app) {
        MiniAppLifecycleCallback callback = JSViewApp.getInstance().getMiniAppLifecycleCallback();
        if (callback != null) {
            callback.onAppStart(app);
        }
    }

    public static void notifyMiniAppOnStop(MiniApp app) {
        MiniAppLifecycleCallback callback = JSViewApp.getInstance().getMiniAppLifecycleCallback();
        if (callback != null) {
            callback.onAppStop(app);
        }
    }

    public static void notifyMiniAppOnRelease(MiniApp app) {
        MiniAppLifecycleCallback callback = JSViewApp.getInstance().getMiniAppLifecycleCallback();
        if (callback != null) {
            callback.onAppRelease(app);
        }
    }
}
