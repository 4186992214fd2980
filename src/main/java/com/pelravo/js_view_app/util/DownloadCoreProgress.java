/*
 * Shows a centered title, message and horizontal progress bar over a FrameLayout while the core
 * downloads. config must run first, because show and getContext read the stored root parent and
 * texts. The first updateProgress builds and attaches the overlay, and later calls only move the
 * bar. hideProgress starts the fade and hands removal to AnimationEndRemover, with a delayed
 * DeferredAction as well.
 */
package com.pelravo.js_view_app.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The core download progress bar over a page: shown on the first progress update, faded out and
 * removed on hide.
 */
public final class DownloadCoreProgress {
    /**
     * Bar resolution: a percent of 0.25 becomes progress 250 of 1000.
     */
    private static final int MAX = 1000;
    private static final long FADE_OUT_MS = 500;

    /**
     * Set by show; updateProgress builds the overlay only while this is null, and hideProgress
     * does nothing while it is null.
     */
    public FrameLayout sSeekBarContainer;
    private FrameLayout mRootParent;
    private String mTitle;
    private String mMessage;
    private ProgressBar mProgressBar;

    public void config(String title, String message, FrameLayout rootParent) {
        mTitle = title;
        mMessage = message;
        mRootParent = rootParent;
    }

    public Context getContext() {
        return mRootParent.getContext();
    }

    public void updateProgress(float percent) {
        if (sSeekBarContainer == null) {
            show();
        }
        // Clamped to 0..1 before scaling: 1.3 gives 1000, -0.2 gives 0, and NaN gives 0 through
        // the int cast.
        mProgressBar.setProgress((int) (Math.max(0f, Math.min(1f, percent)) * MAX));
    }

    public void hideProgress() {
        FrameLayout layout = sSeekBarContainer;
        if (layout == null) {
            return;
        }
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(FADE_OUT_MS);
        animation.setAnimationListener(new AnimationEndRemover(this, layout));
        layout.startAnimation(animation);
        // An animation that never runs (the view is not drawn) would never end.
        layout.postDelayed(new DeferredAction(this, animation, layout, 0), FADE_OUT_MS + 100);
    }

    private void show() {
        Context context = getContext();
        FrameLayout container = new FrameLayout(context);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        // Translucent black behind the texts; the padding and the 600 bar width are raw pixels,
        // not scaled for density.
        panel.setBackgroundColor(0xCC000000);
        panel.setPadding(40, 30, 40, 30);
        TextView title = new TextView(context);
        title.setText(mTitle);
        title.setTextColor(Color.WHITE);
        panel.addView(title);
        TextView message = new TextView(context);
        message.setText(mMessage);
        message.setTextColor(Color.LTGRAY);
        panel.addView(message);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(MAX);
        panel.addView(mProgressBar, new LinearLayout.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRootParent.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Assigned last: if building throws before this, it stays null and the next updateProgress
        // builds the overlay again.
        sSeekBarContainer = container;
    }
}
