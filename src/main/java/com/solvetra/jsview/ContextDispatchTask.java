/*
 * Wraps a context, a name and a value in a Runnable that hands them to BlsReporter when run,
 * either at once or asynchronously, depending on the mode fixed at construction.
 */
package com.solvetra.jsview;

import android.content.Context;

public final class ContextDispatchTask implements Runnable {
    public final Context context;
    public final String name;
    public final String value;
    public final int mode;

    public ContextDispatchTask(Context context, String str, String str2, int i) {
        this.mode = i;
        this.context = context;
        this.name = str;
        this.value = str2;
    }

    @Override
    public final void run() {
        // Mode 0 selects reportNow; every other mode value, negative ones included, falls through
        // to reportAsync.
        switch (this.mode) {
            case 0:
                BlsReporter.reportNow(this.context, this.name, this.value);
                return;
            default:
                BlsReporter.reportAsync(this.context, this.name, this.value);
                return;
        }
    }
}
