/*
 * A View that reads its service's mJSViewParent field directly, so that field must be set before
 * the view is attached to a window.
 */
package com.pelravo.service;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelravo.js_view_app.view.JSViewItem;

/**
 * The content of the popup's 1x1 focusable window. The overlay itself cannot take key focus, so
 * this view takes it once attached, gives the top mini app's JsView focus inside the overlay, and
 * hands every key event to the overlay's root, which passes it down to that JsView.
 */
public final class FocusableView extends View {
    private final MainService mService;
    private final FrameLayout mRootContainer;

    public FocusableView(MainService service, FrameLayout rootContainer) {
        super(service);
        mService = service;
        mRootContainer = rootContainer;
        // Focusable in touch mode too, so requestFocus succeeds even while the device is in touch
        // mode.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
        JSViewItem top = mService.mJSViewParent.getTopJSView();
        // Either may be null, for example before any mini app is shown; then only this view holds
        // focus.
        if (top != null && top.getJsView() != null) {
            top.getJsView().requestFocus();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The default View handling runs only when the root container did not consume the event.
        return mRootContainer.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }
}
