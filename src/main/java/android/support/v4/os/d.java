package android.support.v4.os;

import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;
import com.solvetra.jsview.JsPromise;

/**
 * warmLoadView on the main thread: shows the warmed view through the item's controller and
 * settles the promise with code 1 on success, 3 on failure.
 */
public final class d implements Runnable {
    public final JsViewRuntimeBridge a;
    public final JsPromise b;
    public final int c;

    public d(Object bridge, Object promise, int warmId) {
        this.a = (JsViewRuntimeBridge) bridge;
        this.b = (JsPromise) promise;
        this.c = warmId;
    }

    @Override
    public void run() {
        boolean ok = a.mJsViewItem.getJsViewController().warmLoadMiniApp(c, null);
        a.promiseCallback(!ok, b, ok ? 1 : 3, ok ? "" : "warmLoadView reject");
    }
}
