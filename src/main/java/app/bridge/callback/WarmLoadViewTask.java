/*
 * Runs warmLoadMiniApp for the stored warm id with a null second argument and turns its boolean
 * result into a promise result.
 */
package app.bridge.callback;

import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.solvetra.jsview.JsPromise;

/**
 * warmLoadView on the main thread: shows the warmed view through the item's controller and
 * settles the promise with code 1 on success, 3 on failure.
 */
public final class WarmLoadViewTask implements Runnable {
    public final JsViewRuntimeBridge bridge;
    public final JsPromise promise;
    public final int warmId;

    public WarmLoadViewTask(JsViewRuntimeBridge bridge, JsPromise promise, int warmId) {
        this.bridge = bridge;
        this.promise = promise;
        this.warmId = warmId;
    }

    @Override
    public void run() {
        boolean ok = bridge.mJsViewItem.getJsViewController().warmLoadMiniApp(warmId, null);
        // The first argument is true only when loading failed, as in the other promiseCallback
        // calls that pass true with an error. The message is empty on success.
        bridge.promiseCallback(!ok, promise, ok ? 1 : 3, ok ? "" : "warmLoadView reject");
    }
}
