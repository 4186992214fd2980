/*
 * Wraps a remove-favourite call for later execution. Type 0 runs the bridge's normal removal and
 * any other type the silent removal, both with the stored name and promise.
 */
package app.bridge.callback;

import com.solvetra.jsview.JsPromise;
import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;

public final class BridgePromiseRunnable implements Runnable {

    // Selects which bridge action runs
    public final int type;

    public final JsViewRuntimeBridge bridge;

    /**
     * Handed unchanged to the chosen removal helper.
     */
    public final String name;

    public final JsPromise promise;

    public BridgePromiseRunnable(JsViewRuntimeBridge bridge, String str, JsPromise jsPromise, int i) {
        this.type = i;
        this.bridge = bridge;
        this.name = str;
        this.promise = jsPromise;
    }

    @Override
    public final void run() {
        int i = this.type;
        JsViewRuntimeBridge jsViewRuntimeBridge = this.bridge;
        JsPromise jsPromise = this.promise;
        String str = this.name;
        switch (i) {
            case 0:
                JsViewRuntimeBridge.invokeRemoveFavourite(jsViewRuntimeBridge, str, jsPromise);
                return;
            // Any non-zero type, not just 1, selects the silent removal.
            default:
                JsViewRuntimeBridge.invokeRemoveFavouriteSilent(jsViewRuntimeBridge, str, jsPromise);
                return;
        }
    }
}
