/*
 * Defers one of two promise-based bridge actions to whoever runs it. Type 0 clears history and any
 * other type clears favourites, each through a static bridge helper that receives the stored
 * bridge and promise.
 */
package app.bridge.callback;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;

public final class BridgeJsPromiseRunnable implements Runnable {

    // Selects which bridge action runs
    public final int type;

    public final JsViewRuntimeBridge bridge;

    public final JsPromise promise;

    public BridgeJsPromiseRunnable(JsViewRuntimeBridge jsViewRuntimeBridge, JsPromise jsPromise, int i) {
        this.type = i;
        this.bridge = jsViewRuntimeBridge;
        this.promise = jsPromise;
    }

    @Override
    public final void run() {
        int i = this.type;
        JsViewRuntimeBridge jsViewRuntimeBridge = this.bridge;
        JsPromise jsPromise = this.promise;
        switch (i) {
            case 0:
                JsViewRuntimeBridge.invokeClearHistory(jsViewRuntimeBridge, jsPromise);
                return;
            // Every value except 0 lands here, so an unexpected type clears favourites rather than
            // doing nothing.
            default:
                JsViewRuntimeBridge.invokeClearFavourites(jsViewRuntimeBridge, jsPromise);
                return;
        }
    }
}
