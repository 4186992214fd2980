/*
 * Runs one of two ServiceTerminator callbacks on owner when posted: kind 0 calls onIdle, and any
 * other kind calls onTimeout.
 */
package com.solvetra.jsview.loader.core;

public final class ActionRunnable implements java.lang.Runnable {
    public final int kind;
    public final ServiceTerminator owner;

    public ActionRunnable(ServiceTerminator owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ServiceTerminator.onIdle(this.owner);
                return;
            default:
                ServiceTerminator.onTimeout(this.owner);
                return;
        }
    }
}
