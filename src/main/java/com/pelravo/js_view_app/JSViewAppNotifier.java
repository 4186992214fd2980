/*
 * Only the three start requests do any work, each passing its arguments and callback straight to
 * StartUpHookHelper; every other event returns at once without reading its arguments.
 */
package com.pelravo.js_view_app;

import android.content.Intent;

import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;

/**
 * The framework's events. The app sets no StartUpHook, so a start goes through StartUpHookHelper;
 * it sets no listener, so nothing is handled outside (false) and the rest does nothing.
 */
public final class JSViewAppNotifier {

    private JSViewAppNotifier() {
    }

    public static void notifyStartMiniApp(MiniAppParams params, MiniAppInfo info, Common.CommonResultCallback callback) {
        // The null first argument is the absent hook; the callback is passed on untouched, so
        // StartUpHookHelper alone decides when and how it answers.
        StartUpHookHelper.startWithParams(null, params, info, callback);
    }

    public static void notifyStartNativeApp(Intent intent, MiniAppInfo info, Common.CommonResultCallback callback) {
        // Same path as a mini app start, but carrying the intent to start.
        StartUpHookHelper.startWithIntent(null, intent, info, callback);
    }

    public static boolean notifyStartNativeActivity(Intent intent) {
        // The answer is StartUpHookHelper's own, with no hook to consult.
        return StartUpHookHelper.interceptIntent(null, intent);
    }

    /**
     * False whatever the info, null included.
     */
    public static boolean notifyOnHistoryAdd(MiniAppInfo info) {
        return false;
    }

    public static boolean notifyOnHistoryRemove(MiniAppInfo info) {
        return false;
    }

    /**
     * No version comparison is made; both arguments are ignored.
     */
    public static boolean notifyJSViewCoreMismatch(String lastCoreVersion, MiniAppParams params) {
        return false;
    }

    public static boolean notifyJSViewStartLoad(JsViewManager manager, String url) {
        return false;
    }

    public static void notifyJSViewLoadSuccess(JsViewManager manager, String url) {
    }

    /**
     * The error code is ignored and false is returned for every code.
     */
    public static boolean notifyJSViewLoadFail(JsViewManager manager, int errorCode) {
        return false;
    }

    public static void notifyMiniAppOnCreate(MiniApp app) {
    }

    public static void notifyMiniAppOnStart(MiniApp app) {
    }

    public static void notifyMiniAppOnStop(MiniApp app) {
    }

    public static void notifyMiniAppOnRelease(MiniApp app) {
    }
}
