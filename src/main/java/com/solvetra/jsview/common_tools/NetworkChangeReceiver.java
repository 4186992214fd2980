/*
 * Broadcast receiver that asks its NetConnectionHelper to recompute connection status on every
 * broadcast it gets; the intent's action and extras are ignored, so the filter it is registered
 * with decides what triggers it.
 */
package com.solvetra.jsview.common_tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    public final NetConnectionHelper networkHelper;

    public NetworkChangeReceiver(NetConnectionHelper helper) {
        networkHelper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        networkHelper.updateConnectionStatus();
    }
}
