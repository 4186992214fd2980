/*
 * Closes the window on a button click only at level 1. The reference is cleared after dismiss, so
 * the dismiss listener finds none and runs dismissWindow. Clicks at other levels do nothing.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.util.Log;
import android.view.View;

final class DialogClickListener implements View.OnClickListener {
    public DialogClickListener(AmsShowErrorWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        if (owner.getFloatDialog() != null) {
            Log.d(owner.getTag(), "cibnFloatDialog.level---->" + owner.getFloatDialog().level);
            if (owner.getFloatDialog().level == 1) {
                owner.getFloatDialog().dismiss();
                owner.setFloatDialog(null);
            }
        }
    }

    private final AmsShowErrorWindow owner;
}
