/*
 * Runnable that carries three untyped objects and a mode, and acts by mode when run. Only mode 0
 * does anything: primary must be an Animation, secondary a FrameLayout and owner a
 * DownloadCoreProgress, or the casts throw ClassCastException.
 */
package com.pelravo.js_view_app.util;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class DeferredAction implements Runnable {
    @Override
    public final void run() {
        // Mode 0 cuts short a running animation and does the removal its end listener would do.
        switch (this.mode) {
            case 0: {
                Animation animation = (Animation) this.primary;
                // Nothing happens once the animation has ended; the layout is removed here only
                // while the animation is still running.
                if(!animation.hasEnded()){
                    FrameLayout layout = (FrameLayout) this.secondary;
                    layout.clearAnimation();
                    if(layout.getParent()!=null){
                        ((ViewGroup)layout.getParent()).removeView(layout);
                        ((DownloadCoreProgress) this.owner).sSeekBarContainer = null;
                    }
                }
                break;
            }
        }
    }

    public final Object owner;
    public final Object primary;
    public final Object secondary;
    public final int mode;

    public DeferredAction(Object owner, Object primary, Object secondary, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.primary = primary;
        this.secondary = secondary;
    }
}
