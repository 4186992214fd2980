/*
 * Animation listener that, once an animation ends, detaches the given FrameLayout from its parent
 * and clears the progress object's sSeekBarContainer reference; the start and repeat callbacks do
 * nothing.
 */
package com.pelravo.js_view_app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public final class AnimationEndRemover implements Animation.AnimationListener {
    @Override
    public final void onAnimationEnd(Animation animation) {
        View v = this.layout;
        // An already detached layout is left alone, so running after another removal of the same
        // layout changes nothing.
        if(v.getParent()!=null){
            ((ViewGroup)v.getParent()).removeView(v);
            this.progress.sSeekBarContainer = null;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    public final DownloadCoreProgress progress;
    public final FrameLayout layout;

    public AnimationEndRemover(DownloadCoreProgress progress, FrameLayout layout) {
        this.progress = progress;
        this.layout = layout;
    }
}
