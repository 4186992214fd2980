/*
 * Forwards a dialog's dismissal to the window with the show time captured at creation, letting
 * reshowIfSameTime tell the current dialog from a replaced one.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public DialogDismissListener(AmsShowErrorWindow owner, long time) {
        this.owner = owner;
        this.time = time;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        owner.onFloatDialogDismissed(time);
    }

    private final AmsShowErrorWindow owner;
    private final long time;
}
