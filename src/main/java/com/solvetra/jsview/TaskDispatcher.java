/*
 * Wraps one deferred call as a Runnable, so any thread or Handler can run it later. The switch
 * maps code to a single call on payload, such as the network-change notice to a JsView or the
 * localization callback's nothing-to-update signal. Both fields are final, so running an instance
 * again repeats the same call on the same object.
 */
package com.solvetra.jsview;

import com.pelravo.chmarket.MainActivity;
import com.pelravo.js_view_app.NetworkCheckRunnable;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;
import com.solvetra.jsview.loader.core.IdleGuard;

/**
 * Runs one action chosen by code (0 to 5); any other code does nothing. payload must have the type
 * that code expects, or the cast throws ClassCastException.
 */
public final class TaskDispatcher implements Runnable {
    public final int code;
    public final Object payload;

    public TaskDispatcher(final int i, final Object o) {
        this.code = i;
        this.payload = o;
    }

    @Override
    public final void run() {
        final int i = this.code;
        final Object o = this.payload;
        // Every case returns right after its call, so no case falls through into the next.
        switch(i) {
           case 0:
               JsView.notifyNetChanged(((JsView)o));
               return;
           case 1:
               CoreSlot.dispatchNext((CoreSlot)o);
               return;
           case 2:
               IdleGuard.runPending((IdleGuard)o);
               return;
           case 3:
               MainActivity.checkVersion((MainActivity)o);
               return;
           case 4:
               ((NetworkCheckRunnable)o).proxy.loadUrl();
               return;
           case 5:
               ((JSLocalizationUtil.LocalizationCallback)o).onJSNothingToUpdate();
               return;
        }
    }
}
