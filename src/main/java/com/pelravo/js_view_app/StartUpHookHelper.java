/*
 * Default start-up hook behaviour. Starting always reports result code 1 straight away on the
 * caller's thread, passing back the given params or intent unchanged, and intents are never
 * intercepted. The StartUpHook and MiniAppInfo arguments are ignored.
 */
package com.pelravo.js_view_app;

import android.content.Intent;

import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;

public abstract class StartUpHookHelper {
    public static void startWithParams(StartUpHook startUpHook, MiniAppParams miniAppParams, MiniAppInfo miniAppInfo, Common.CommonResultCallback commonResultCallback) {
        commonResultCallback.onResult(1, miniAppParams);
    }

    public static boolean interceptIntent(StartUpHook startUpHook, Intent intent) {
        return false;
    }

    public static void startWithIntent(StartUpHook startUpHook, Intent intent, MiniAppInfo miniAppInfo, Common.CommonResultCallback commonResultCallback) {
        commonResultCallback.onResult(1, intent);
    }
}
