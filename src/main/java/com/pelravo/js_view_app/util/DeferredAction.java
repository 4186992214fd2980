package com.pelravo.js_view_app.util;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.util.List;

import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;

public final class DeferredAction implements Runnable {
    @Override
    public final void run() {
        // Mode 0 cuts short a running animation and does the removal its end listener would do.
        // Any other mode forwards the list to a tray preference listener.
        switch (this.mode) {
            case 0: {
                Animation animation = (Animation) this.primary;
                // An animation that has already ended is skipped, since its end listener has
                // already handled the removal.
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
            default: {
                ((OnTrayPreferenceChangeListener)primary).onTrayPreferenceChanged((List)secondary);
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
