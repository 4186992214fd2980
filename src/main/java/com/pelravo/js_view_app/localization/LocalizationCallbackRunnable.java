/*
 * Wraps a localization callback notification so it can be posted to another thread; mode 0
 * delivers notifyDownloaded and every other mode delivers notifyResult.
 */
package com.pelravo.js_view_app.localization;

import com.pelravo.js_view_app.bean.MiniAppParams;

public final class LocalizationCallbackRunnable implements Runnable {

    /**
     * Only 0 is treated specially; for example, modes 1 and 7 both reach notifyResult.
     */
    public final int mode;
    public final JSLocalizationUtil.LocalizationCallback callback;
    public final MiniAppParams params;

    public LocalizationCallbackRunnable(JSLocalizationUtil.LocalizationCallback callback, MiniAppParams params, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                JSLocalizationUtil.notifyDownloaded(callback, params);
                break;
            }
            default: {
                JSLocalizationUtil.notifyResult(callback, params);
                break;
            }
        }
    }
}
