package com.pelravo.service;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The content of the popup's 1x1 focusable window. The overlay itself cannot take key focus, so
 * this view takes it once attached and hands every key event to the overlay's root, which passes
 * it down to the focused mini app.
 */
public final class FocusableView extends View {
    private final FrameLayout mRootContainer;

    public FocusableView(MainService service, FrameLayout rootContainer) {
        super(service);
        mRootContainer = rootContainer;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return mRootContainer.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
