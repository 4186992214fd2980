/*
 * Each broadcast this receiver gets is passed on to the shared NetConnectionHelper, which then
 * re-checks the connection status itself.
 */
package com.solvetra.data_collector_common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * updates the helper's connection status on each received broadcast
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    public final NetConnectionHelper connectionHelper;

    public NetworkChangeReceiver(NetConnectionHelper connectionHelper) {
        this.connectionHelper = connectionHelper;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // The intent is never read, so any broadcast the receiver is registered for triggers the
        // same update.
        connectionHelper.updateConnectionStatus();
    }
}
