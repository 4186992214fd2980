/*
 * Click listener tied to one PopupDialog; a click on any view it is attached to dismisses that
 * dialog.
 */
package com.pelravo.js_view_app;

import android.view.View;

import com.pelravo.js_view_app.view.PopupDialog;

public final class DismissDialogClickListener implements View.OnClickListener {

    public final PopupDialog dialog;
    public DismissDialogClickListener(PopupDialog popupDialog) {
        dialog = popupDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
