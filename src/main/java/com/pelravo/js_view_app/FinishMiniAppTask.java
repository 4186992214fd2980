/*
 * Runnable that finishes the bridge's current mini app with argument true, reading mJsViewItem
 * only when it runs.
 */
package com.pelravo.js_view_app;

public final class FinishMiniAppTask implements Runnable {
    public final jContentShellJBridge bridge;

    public FinishMiniAppTask(jContentShellJBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        this.bridge.mJsViewItem.getMiniApp().finish(true);
    }
}
