/*
 * Clears the static DebugDevOption.sDevOptionsDialog reference whenever the dialog it is set on is
 * cancelled.
 */
package com.pelravo.js_view_app.util;

import android.content.DialogInterface;

public final class DevOptionCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        DebugDevOption.sDevOptionsDialog = null;
    }
}
