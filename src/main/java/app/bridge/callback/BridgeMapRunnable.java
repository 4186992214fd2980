/*
 * Carries a bridge, a string key, a reply map and a promise, and on run calls one of three static
 * bridge helpers chosen by type. Type 0 runs the silent add, 1 the update, and any other value the
 * normal add favourite.
 */
package app.bridge.callback;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;

import java.util.HashMap;

public final class BridgeMapRunnable implements Runnable {

    // Selects which bridge action runs
    public final int type;

    public final JsViewRuntimeBridge bridge;

    /**
     * Passed unchanged as the string argument of whichever helper runs; the constructor's
     * parameter calls it url.
     */
    public final String name;

    public final HashMap params;

    public final JsPromise promise;

    public BridgeMapRunnable(JsViewRuntimeBridge jsViewRuntimeBridge, String url, HashMap hashMap, JsPromise jsPromise, int i) {
        this.type = i;
        this.bridge = jsViewRuntimeBridge;
        this.name = url;
        this.params = hashMap;
        this.promise = jsPromise;
    }

    @Override
    public final void run() {
        int i = this.type;
        String key = this.name;
        JsViewRuntimeBridge jsViewRuntimeBridge = this.bridge;
        JsPromise jsPromise = this.promise;
        HashMap map = this.params;
        switch (i) {
            case 0:
                JsViewRuntimeBridge.invokeAddFavouriteSilent(jsViewRuntimeBridge, key, map, jsPromise);
                return;
            case 1:
                JsViewRuntimeBridge.invokeUpdateFavourite(jsViewRuntimeBridge, key, map, jsPromise);
                return;
            // The fallback for every type other than 0 and 1, including unexpected values.
            default:
                JsViewRuntimeBridge.invokeAddFavourite(jsViewRuntimeBridge, key, map, jsPromise);
                return;
        }
    }
}
