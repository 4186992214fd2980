/*
 * Sends a click to the dialog's confirm or cancel handler; only mode 0 confirms, and any other
 * value, not just 1, cancels.
 */
package com.pelravo.view;

import android.view.View;

/**
 * The buttons of the upgrade dialog: mode 0 is Confirm, 1 is Cancel.
 */
public final class UpgradeDialogClickListener implements View.OnClickListener {
    public final UpgradeDialog dialog;
    public final int mode;

    public UpgradeDialogClickListener(UpgradeDialog upgradeDialog, int mode) {
        this.dialog = upgradeDialog;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (this.mode == 0) {
            this.dialog.onConfirmClick(view);
        } else {
            this.dialog.onCancelClick(view);
        }
    }
}
