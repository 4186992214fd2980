/*
 * Static debug hook shared by the whole process: a page registers its JSViewParent and forwards
 * key events to onKeyEvent, and at most one dev dialog for the top item exists at a time.
 */
package com.pelravo.js_view_app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;

import com.pelravo.js_view_app.view.JSViewItem;
import com.pelravo.js_view_app.view.JSViewParent;

/**
 * Developer options of a page started in debug mode (intent extra DEBUG=1): the MENU key opens a
 * dialog that shows the top mini app's params and can reload it.
 */
public final class DebugDevOption {
    /**
     * Non-null while a dialog is open, and onKeyEvent then opens no second one; Reload clears it
     * before reloading.
     */
    public static Dialog sDevOptionsDialog;
    private static JSViewParent sJSViewParent;

    private DebugDevOption() {
    }

    public static void setJSViewParent(JSViewParent parent) {
        sJSViewParent = parent;
    }

    /**
     * Debug mode means only that a parent is registered; passing null to setJSViewParent turns it
     * off.
     */
    public static boolean isDebugMode() {
        return sJSViewParent != null;
    }

    public static void onKeyEvent(KeyEvent event, Activity activity) {
        // Only the key-up of MENU counts, so one press opens one dialog instead of reacting to
        // both the down and the up event.
        if (event.getKeyCode() != KeyEvent.KEYCODE_MENU || event.getAction() != KeyEvent.ACTION_UP
                || sDevOptionsDialog != null || sJSViewParent == null) {
            return;
        }
        final JSViewItem item = sJSViewParent.getTopJSView();
        if (item == null || item.getMiniApp() == null) {
            return;
        }
        // String.valueOf shows null params as the text null instead of throwing.
        sDevOptionsDialog = new AlertDialog.Builder(activity)
                .setTitle("Dev options")
                .setMessage(String.valueOf(item.getMiniApp().getParams()))
                .setPositiveButton("Reload", (dialog, which) -> {
                    sDevOptionsDialog = null;
                    item.reload();
                })
                .setOnCancelListener(new DevOptionCancelListener())
                .create();
        sDevOptionsDialog.show();
    }
}
