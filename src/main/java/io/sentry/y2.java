package io.sentry;

import android.util.Log;

import app.bridge.callback.OpenMiniAppCallback;
import app.bridge.callback.OpenWindowResultCallback;
import app.bridge.callback.ReloadWindowResultCallback;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.ParserCallback;

import java.util.Collection;

/**
 * Parser callback of the runtime bridge's window and mini-app calls. c_3 is the StartUpHook result
 * callback that asked for the parse, d_3 the params the hook returned; mode picks the call:
 * 7 openWindow, 8 reloadWindow, 9 openMiniApp. A parsed URL (code 1) is loaded on the main thread.
 */
public final class y2 implements ParserCallback {
    public final Object c_3;
    public final Object d_3;
    public final int mode;

    public y2(Object callback, Object hookParams, int mode) {
        this.c_3 = callback;
        this.d_3 = hookParams;
        this.mode = mode;
    }

    @Override
    public void callback(int code, MiniAppParams params, Collection bags) {
        switch (mode) {
            case 7: {
                OpenWindowResultCallback cb = (OpenWindowResultCallback) c_3;
                if (code == 1) {
                    cb.bridge.mMainThreadHandler.post(new com.solvetra.jsview.loader.core.TaskRunnable(
                            this, params, cb.url, (MiniAppParams) d_3, cb.promise, 3));
                } else {
                    Log.d("JsViewRuntimeBridge", "openWindow parse url fail: " + code);
                    cb.bridge.promiseCallback(true, cb.promise, code, "parse url error");
                }
                return;
            }
            case 8: {
                ReloadWindowResultCallback cb = (ReloadWindowResultCallback) c_3;
                if (code == 1) {
                    cb.bridge.mMainThreadHandler.post(new com.pelravo.js_view_app.TaskRunnable(
                            this, params, cb.url, d_3, 1));
                } else {
                    Log.d("JsViewRuntimeBridge", "reloadWindow parse url fail: " + code);
                }
                return;
            }
            default: {
                OpenMiniAppCallback cb = (OpenMiniAppCallback) c_3;
                if (code == 1) {
                    cb.bridge.mMainThreadHandler.post(new com.solvetra.jsview.loader.core.TaskRunnable(
                            this, params, cb.url, (MiniAppParams) d_3, cb.promise, 4));
                } else {
                    cb.bridge.promiseCallback(true, cb.promise, code, "parse url error");
                }
            }
        }
    }
}
