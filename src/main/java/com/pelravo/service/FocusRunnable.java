/*
 * Carries a focus change from a non-main thread onto the service's handler. MiniAppBridge creates
 * it with 0 from requestWindowFocus and 1 from discardWindowFocus.
 */
package com.pelravo.service;

/**
 * Runs a focus change on the service's handler thread: action 0 gains focus, any other value discards it.
 */
public final class FocusRunnable implements Runnable {
    public final int action;
    public final MiniAppBridge bridge;

    public FocusRunnable(MiniAppBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        int action = this.action;
        MiniAppBridge bridge = this.bridge;
        switch (action) {
            case 0:
                bridge.service.popupGainFocus();
                return;
            // Any nonzero action, not just 1, ends up discarding focus.
            default:
                bridge.service.popupDiscardFocus();
                return;
        }
    }
}
