/*
 * Runs bridge actions that take no arguments besides the bridge. Type 0 closes the page, 1 tries
 * the next backup intent, and any other value notifies that the view is visible and ready.
 */
package app.bridge.callback;

import com.pelravo.js_view_app.bridge.JsViewRuntimeBridge;

public final class BridgeSimpleRunnable implements Runnable {

    // Selects which bridge action runs
    public final int type;

    public final JsViewRuntimeBridge bridge;

    public BridgeSimpleRunnable(JsViewRuntimeBridge jsViewRuntimeBridge, int i) {
        this.type = i;
        this.bridge = jsViewRuntimeBridge;
    }

    @Override
    public final void run() {
        int i = this.type;
        JsViewRuntimeBridge jsViewRuntimeBridge = this.bridge;
        switch (i) {
            case 0:
                JsViewRuntimeBridge.invokeClosePage(jsViewRuntimeBridge);
                return;
            case 1:
                JsViewRuntimeBridge.invokeTryNextBackupIntent(jsViewRuntimeBridge);
                return;
            // Covers every type except 0 and 1.
            default:
                JsViewRuntimeBridge.invokeNotifyVisibleReady(jsViewRuntimeBridge);
                return;
        }
    }
}
