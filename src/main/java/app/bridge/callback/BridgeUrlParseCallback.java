/*
 * Receives the result of parsing a URL for a bridge window or mini-app call and continues that
 * call. On success it posts a task to the bridge's main-thread handler carrying itself, the parsed
 * params, the original url and the hook's params. On failure the open calls reject their promise
 * with the parse code. resultCallback is cast by mode to the callback type that started the parse.
 */
package app.bridge.callback;

import android.util.Log;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.ParserCallback;

import java.util.Collection;

/**
 * Parser callback of the runtime bridge's window and mini-app calls. resultCallback is the
 * StartUpHook result callback that asked for the parse, hookParams the params the hook returned;
 * mode picks the call:
 * 7 openWindow, 8 reloadWindow, 9 openMiniApp. A parsed URL (code 1) is loaded on the main thread.
 */
public final class BridgeUrlParseCallback implements ParserCallback {
    /**
     * Typed only through mode: OpenWindowResultCallback for 7, ReloadWindowResultCallback for 8,
     * OpenMiniAppCallback otherwise.
     */
    public final Object resultCallback;
    public final Object hookParams;
    public final int mode;

    public BridgeUrlParseCallback(Object callback, Object hookParams, int mode) {
        this.resultCallback = callback;
        this.hookParams = hookParams;
        this.mode = mode;
    }

    @Override
    public void callback(int code, MiniAppParams params, Collection bags) {
        switch (mode) {
            case 7: {
                OpenWindowResultCallback cb = (OpenWindowResultCallback) resultCallback;
                // Code 1 means parsed; any other code is a failure and is passed on as the error
                // code.
                if (code == 1) {
                    // Posting makes the load run on the main thread whatever thread the parser
                    // calls back on. The last argument, 3 here and 4 for openMiniApp, picks the
                    // task's job.
                    cb.bridge.mMainThreadHandler.post(new com.solvetra.jsview.loader.core.TaskRunnable(
                            this, params, cb.url, (MiniAppParams) hookParams, cb.promise, 3));
                } else {
                    Log.d("JsViewRuntimeBridge", "openWindow parse url fail: " + code);
                    cb.bridge.promiseCallback(true, cb.promise, code, "parse url error");
                }
                return;
            }
            case 8: {
                ReloadWindowResultCallback cb = (ReloadWindowResultCallback) resultCallback;
                if (code == 1) {
                    // A different TaskRunnable class, which takes the hook params untyped and no
                    // promise.
                    cb.bridge.mMainThreadHandler.post(new com.pelravo.js_view_app.TaskRunnable(
                            this, params, cb.url, hookParams, 1));
                } else {
                    // A failed reload is only logged; this call holds no promise, so nothing is
                    // rejected.
                    Log.d("JsViewRuntimeBridge", "reloadWindow parse url fail: " + code);
                }
                return;
            }
            // Mode 9 and any other unlisted mode take this openMiniApp path.
            default: {
                OpenMiniAppCallback cb = (OpenMiniAppCallback) resultCallback;
                if (code == 1) {
                    cb.bridge.mMainThreadHandler.post(new com.solvetra.jsview.loader.core.TaskRunnable(
                            this, params, cb.url, (MiniAppParams) hookParams, cb.promise, 4));
                } else {
                    cb.bridge.promiseCallback(true, cb.promise, code, "parse url error");
                }
            }
        }
    }
}
