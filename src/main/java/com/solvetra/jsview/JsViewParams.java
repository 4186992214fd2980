/*
 * Immutable record of one queued core request; every field is final and set once in the
 * constructor. The Bundle is kept by reference, so changes its creator makes later still show
 * here.
 */
package com.solvetra.jsview;

import android.os.Bundle;

/**
 * A core request that waits in a slot's queue until the running load ends.
 */
public final class JsViewParams {
    public final int mode;
    public final Bundle extras;
    public final JsView.JsViewReadyCallback readyCallback;
    public final CoreSlot owner;
    public final String label;
    public final String target;

    public JsViewParams(int mode, Bundle extras, JsView.JsViewReadyCallback readyCallback, CoreSlot owner,
            String label, String target) {
        this.mode = mode;
        this.extras = extras;
        this.readyCallback = readyCallback;
        this.owner = owner;
        this.label = label;
        this.target = target;
    }
}
