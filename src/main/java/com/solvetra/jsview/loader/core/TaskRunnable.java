/*
 * Holds a deferred call as a Runnable so it can be posted and run later. The constructors store a
 * receiver, four argument slots and a kind, and run() unpacks them into the call that kind
 * selects. Cases 0, 1, 2 and 5 pass the slots straight to a static method. Cases 3 and 4 open a
 * sub-window or a mini app inline and settle the JsPromise there. All fields are final, so one
 * instance runs the same call each time it is run.
 */
package com.solvetra.jsview.loader.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.bridge.callback.OpenMiniAppCallback;
import app.bridge.callback.OpenWindowResultCallback;

import com.solvetra.jsview.JsPromise;
import com.solvetra.tvvoicehelp.VoiceConnectClient;
import com.solvetra.tvvoicehelp.InternalVoiceCallback;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;
import com.pelravo.js_view_app.parser.ParserCallback;

import app.bridge.callback.BridgeUrlParseCallback;

import java.util.HashMap;

/**
 * Runs one of several unrelated calls on a posted thread. kind picks the call (0 to 5; any other
 * kind does nothing), and each case casts receiver and first to fourth back to the types that call
 * needs. A constructor must fill the
 * slots in the layout its case reads, or run() throws ClassCastException.
 */
public final class TaskRunnable implements java.lang.Runnable {
    /**
     * The object the selected case acts on; each case casts it to the class whose method or state
     * that case uses.
     */
    public final Object receiver;
    /**
     * first, second, third and fourth are plain argument slots; which argument lands in which slot
     * depends on the constructor, so check the matching case before reusing a slot.
     */
    public final Object first;
    public final Object second;
    public final Object fourth;
    /**
     * Selects the case in run(); the two typed constructors fix it to 2 or 5, the others take it
     * from the caller.
     */
    public final int kind;
    public final Object third;

    /**
     * Layout for cases 3 and 4: params in first, extraParams in second, baseUrl in third, promise
     * in fourth; the caller picks which of the two cases runs through kind.
     */
    public TaskRunnable(ParserCallback callback, MiniAppParams params, String baseUrl, MiniAppParams extraParams, JsPromise promise, int kind)
    {
        this.kind = kind;
        this.receiver = callback;
        this.first = params;
        this.third = baseUrl;
        this.second = extraParams;
        this.fourth = promise;
    }

    @Override
    public final void run() {
        boolean isLoaded;
        switch (this.kind) {
            case 0:
                // The slots are passed as receiver, third, first, second, fourth, the same order
                // the untyped constructor takes its parameters in.
                AsyncApiManager.finishCommand((AsyncApiManager) this.receiver, (String) this.third, (AsyncApiManager.AsyncCallRequest) this.first, (Bundle) this.second, (IdleGuard.Locker) this.fourth);
                return;
            case 1:
                // The four string slots are passed in the order third, first, second, fourth.
                InternalVoiceCallback.dispatchEvent((VoiceConnectClient) this.receiver, (String) this.third, (String) this.first, (String) this.second, (String) this.fourth);
                return;
            case 2:
                // Reads the slots as the kind 2 constructor fills them: type map, promise, scope
                // string, target info.
                JsViewRuntimeBridge.invokeAddFavouriteWithDialog((JsViewRuntimeBridge) this.receiver, (HashMap) this.first, (JsPromise) this.second, (String) this.third, (MiniAppInfo) this.fourth);
                return;
            case 3:
                BridgeUrlParseCallback windowHolder = (BridgeUrlParseCallback) this.receiver;
                MiniAppParams windowParams = (MiniAppParams) this.first;
                String windowBaseUrl = (String) this.third;
                MiniAppParams windowExtraParams = (MiniAppParams) this.second;
                JsPromise windowPromise = (JsPromise) this.fourth;
                // getClass() makes a null receiver fail with NullPointerException before params is
                // changed.
                windowHolder.getClass();
                // The base URL is set before replace is called with extraParams.
                windowParams.setBaseUrl(windowBaseUrl);
                windowParams.replace(windowExtraParams);
                OpenWindowResultCallback openWindowResultCallback = (OpenWindowResultCallback) windowHolder.resultCallback;
                // The key stored in params is the value initSubWindowObserver returns for this
                // promise, so the observer exists before openMiniApp runs.
                windowParams.setKey(openWindowResultCallback.bridge.initSubWindowObserver(windowPromise));
                // TextUtils.isEmpty treats null and "" alike; either falls back to the engine URL
                // of the mini app held by mJsViewItem.
                if (TextUtils.isEmpty(windowParams.getEngineUrl())) {
                    windowParams.setEngineUrl(openWindowResultCallback.bridge.mJsViewItem.getMiniApp().getParams().getEngineUrl());
                }
                // An empty range falls back to the current mini app's range, read through its
                // WithDefault getter.
                if (TextUtils.isEmpty(windowParams.getCoreVersionRange())) {
                    windowParams.setCoreVersionRange(openWindowResultCallback.bridge.mJsViewItem.getMiniApp().getParams().getCoreVersionRangeWithDefault());
                }
                // Without a controller the open counts as failed and goes to the reject step
                // below.
                if (openWindowResultCallback.bridge.mJsViewItem.getJsViewController() != null) {
                    isLoaded = openWindowResultCallback.bridge.mJsViewItem.getJsViewController().openMiniApp(windowParams);
                } else {
                    isLoaded = false;
                }
                // On failure the observer is stopped, released and cleared so it does not outlive
                // a window that never opened, and the promise is rejected with code 3.
                if (!isLoaded && openWindowResultCallback.bridge.mSubWindowDataObserver != null) {
                    openWindowResultCallback.bridge.mSubWindowDataObserver.stopWatching();
                    openWindowResultCallback.bridge.mSubWindowDataObserver.release();
                    openWindowResultCallback.bridge.mSubWindowDataObserver = null;
                    openWindowResultCallback.bridge.promiseCallback(true, windowPromise, 3, "openWindow reject");
                }
                Log.d("JsViewRuntimeBridge", "openWindow:" + isLoaded);
                return;
            case 4:
                BridgeUrlParseCallback appHolder = (BridgeUrlParseCallback) this.receiver;
                MiniAppParams appParams = (MiniAppParams) this.first;
                String appBaseUrl = (String) this.third;
                MiniAppParams appExtraParams = (MiniAppParams) this.second;
                JsPromise appPromise = (JsPromise) this.fourth;
                // Same null check, base URL and fallback handling as case 3, but no sub-window
                // observer is created.
                appHolder.getClass();
                appParams.setBaseUrl(appBaseUrl);
                appParams.replace(appExtraParams);
                if (TextUtils.isEmpty(appParams.getEngineUrl())) {
                    appParams.setEngineUrl(((OpenMiniAppCallback) appHolder.resultCallback).bridge.mJsViewItem.getMiniApp().getParams().getEngineUrl());
                }
                if (TextUtils.isEmpty(appParams.getCoreVersionRange())) {
                    appParams.setCoreVersionRange(((OpenMiniAppCallback) appHolder.resultCallback).bridge.mJsViewItem.getMiniApp().getParams().getCoreVersionRangeWithDefault());
                }
                if (((OpenMiniAppCallback) appHolder.resultCallback).bridge.mJsViewItem.getJsViewController() != null) {
                    isLoaded = ((OpenMiniAppCallback) appHolder.resultCallback).bridge.mJsViewItem.getJsViewController().openMiniApp(appParams);
                    // A failed open sends true with code 3 and a reject message; a successful one
                    // sends false with code 1.
                    if (!isLoaded) {
                        ((OpenMiniAppCallback) appHolder.resultCallback).bridge.promiseCallback(true, appPromise, 3, "openMiniApp reject");
                    } else {
                        ((OpenMiniAppCallback) appHolder.resultCallback).bridge.promiseCallback(false, appPromise, 1, "");
                    }
                } else {
                    ((OpenMiniAppCallback) appHolder.resultCallback).bridge.promiseCallback(true, appPromise, 3, "Inability openMiniApp");
                    // A missing controller is also answered with code 3, so each path through case
                    // 4 settles the promise.
                    isLoaded = false;
                }
                Log.d("JsViewRuntimeBridge", "openMiniApp:" + isLoaded);
                return;
            case 5:
                // Context comes from second and params from first, as the kind 5 constructor lays
                // them out.
                JSLocalizationUtil.runEnqueueDownload((JSLocalizationUtil) this.receiver, (Context) this.second, (MiniAppParams) this.first, (String) this.third, (JSLocalizationUtil.LocalizationCallback) this.fourth);
                return;
        }
    }

    /**
     * Fixes kind to 2 and fills the slots in the layout case 2 reads.
     */
    public TaskRunnable(JsViewRuntimeBridge jsViewRuntimeBridge, HashMap typeMap, JsPromise promise, String scopeStr, MiniAppInfo targetInfo) {
        this.kind = 2;
        this.receiver = jsViewRuntimeBridge;
        this.first = typeMap;
        this.second = promise;
        this.third = scopeStr;
        this.fourth = targetInfo;
    }

    /**
     * Fixes kind to 5; context goes to second and params to first.
     */
    public TaskRunnable(JSLocalizationUtil util, Context context, MiniAppParams params, String fromUrl, JSLocalizationUtil.LocalizationCallback callback) {
        this.kind = 5;
        this.receiver = util;
        this.first = params;
        this.second = context;
        this.fourth = callback;
        this.third = fromUrl;
    }

    /**
     * Untyped layout: parameters arrive in the order cases 0 and 1 pass the slots on, and only the
     * casts in run() check their types.
     */
    public TaskRunnable(Object receiver, Object third, Object first, Object second, Object fourth, int kind) {
        this.kind = kind;
        this.receiver = receiver;
        this.third = third;
        this.first = first;
        this.second = second;
        this.fourth = fourth;
    }
}
