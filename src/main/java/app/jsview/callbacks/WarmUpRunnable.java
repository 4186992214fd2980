/*
 * Defers one of two warm-up steps on JSViewParent, picked by type. Type 0 runs runWarmUp with the
 * owner as the parent. Any other value treats the owner as a UrlCallback whose holder is the
 * parent.
 */
package app.jsview.callbacks;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewParent;
import com.pelravo.js_view_app.view.WarmUpInfo;

public final class WarmUpRunnable implements Runnable {
    public final int type;
    public final Object owner;
    public final WarmUpInfo info;
    public final MiniAppParams params;
    public final int index;

    public WarmUpRunnable(Object obj, WarmUpInfo warmUpInfo, MiniAppParams miniAppParams, int i, int i2) {
        this.type = i2;
        this.owner = obj;
        this.info = warmUpInfo;
        this.params = miniAppParams;
        this.index = i;
    }

    @Override
    public final void run() {
        int i = this.type;
        WarmUpInfo warmUpInfo = this.info;
        int i2 = this.index;
        MiniAppParams miniAppParams = this.params;
        Object obj = this.owner;
        switch (i) {
            case 0:
                JSViewParent.runWarmUp((JSViewParent) obj, i2, warmUpInfo, miniAppParams);
                return;
            default:
                // The owner's class must match the type, or this cast throws ClassCastException.
                // The params are set on the warm-up info before it is passed to
                // warmUpMiniAppInternal together with the same params and index.
                UrlCallback urlCallback = (UrlCallback) obj;
                warmUpInfo.setParams(miniAppParams);
                ((JSViewParent) urlCallback.holder).warmUpMiniAppInternal(i2, warmUpInfo, miniAppParams);
                return;
        }
    }
}
