/*
 * Wraps one of four deferred operations in a Runnable, chosen by mode. Mode 0 pre-downloads a core
 * through JSViewCoreManager, 1 reloads the bridge's mini app with a new base URL, 2 fetches the
 * last localization, and 3 starts a JSViewHttpRequester download. The operands are kept in four
 * untyped fields, and run casts them back according to mode. Each constructor must therefore put
 * its values in the slots that its mode's branch reads.
 */
package com.pelravo.js_view_app;

import android.content.Context;
import android.text.TextUtils;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;
import com.pelravo.js_view_app.util.http.PausableDownloadControl;

import app.bridge.callback.BridgeUrlParseCallback;

import java.io.File;

import app.bridge.callback.ReloadWindowResultCallback;

public final class TaskRunnable implements Runnable {
    /**
     * A value outside 0 to 3 matches no case, and run does nothing.
     */
    public final int mode;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    /**
     * Mode 2: the localization util goes in target, the injector string in firstArg, the context
     * in secondArg and the callback in thirdArg.
     */
    public TaskRunnable(JSLocalizationUtil taskRunnable, String injector, Context baseContextGlobal, JSLocalizationUtil.LocalizationCallback localizationCallback) {
        this.mode = 2;
        this.target = taskRunnable;
        this.firstArg = injector;
        this.secondArg = baseContextGlobal;
        this.thirdArg = localizationCallback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Mode 0 is reachable only through the generic constructor. It expects the manager
                // in target, a String in firstArg, a Context in secondArg and the listener in
                // thirdArg.
                JSViewCoreManager.runPreDownloadCore((JSViewCoreManager) this.target, (Context) this.secondArg, (String) this.firstArg, (JSViewCoreManager.CoreLoadingStateListener) this.thirdArg);
                return;
            case 1: {
                BridgeUrlParseCallback owner = (BridgeUrlParseCallback) this.target;
                MiniAppParams params = (MiniAppParams) this.secondArg;
                String url = (String) this.firstArg;
                MiniAppParams newParams = (MiniAppParams) this.thirdArg;
                ReloadWindowResultCallback callback = (ReloadWindowResultCallback) owner.resultCallback;
                // Fall back to the engine url of the running mini app
                if (TextUtils.isEmpty(params.getEngineUrl())) {
                    params.setEngineUrl(callback.bridge.mJsViewItem.getMiniApp().getParams().getEngineUrl());
                }
                params.setBaseUrl(url);
                params.replace(newParams);
                // The same params object, now carrying the fallback engine URL, the new base URL
                // and newParams, is handed to reload.
                callback.bridge.mJsViewItem.reload(params);
                return;
            }
            case 2:
                JSLocalizationUtil.runGetLastLocalization((JSLocalizationUtil) this.target, (String) this.firstArg, (Context) this.secondArg, (JSLocalizationUtil.LocalizationCallback) this.thirdArg);
                return;
            case 3:
                JSViewHttpRequester.startDownload((String) this.firstArg, (File) this.target, (PausableDownloadControl) this.secondArg, (JSViewHttpRequester.HttpProgressDownloadCallback) this.thirdArg);
                return;
        }
    }

    /**
     * The parameter order target, secondArg, firstArg, thirdArg, mode differs from the field
     * order. Swapping firstArg and secondArg at a call site makes the casts in run throw
     * ClassCastException.
     */
    public TaskRunnable(Object target, Object secondArg, Object firstArg, Object thirdArg, int mode) {
        this.mode = mode;
        this.target = target;
        this.secondArg = secondArg;
        this.firstArg = firstArg;
        this.thirdArg = thirdArg;
    }

    /**
     * Mode 3 stores the target file in target rather than in an argument slot, matching the cast
     * in run.
     */
    public TaskRunnable(String sdkUrl, File targetLocation, PausableDownloadControl downloadControl, JSViewHttpRequester.HttpProgressDownloadCallback progressCallback) {
        this.mode = 3;
        this.firstArg = sdkUrl;
        this.target = targetLocation;
        this.secondArg = downloadControl;
        this.thirdArg = progressCallback;
    }
}
