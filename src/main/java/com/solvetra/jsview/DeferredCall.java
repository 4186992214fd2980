/*
 * Runnable that runs one deferred call chosen by kind: 0 runs CoreSyncer.checkTimeAndSync, 1 runs
 * CoreSyncer.waitTimeAndCheck, and any other kind reports an error to a localization callback.
 * target and payload are cast to the types that kind expects, so a mismatched pair throws
 * ClassCastException when run.
 */
package com.solvetra.jsview;

import com.pelravo.js_view_app.localization.JSLocalizationUtil;

public final class DeferredCall implements Runnable {
    public final int kind;
    public final Object target;
    public final int code;
    public final Object payload;

    public DeferredCall(int code, Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.code = code;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int code = this.code;
        Object payload = this.payload;
        Object target = this.target;
        switch(kind) {
            case 0: {
                CoreSyncer.checkTimeAndSync(code, (ServiceConnector)payload, (CoreSyncer)target);
                return;
            }
            case 1: {
                CoreSyncer.waitTimeAndCheck(code, (ServiceConnector)payload, (CoreSyncer)target);
                return;
            }
            default:
                JSLocalizationUtil.notifyError((JSLocalizationUtil.LocalizationCallback)target, code, (Exception)payload);
                return;
        }
    }
}
