/*
 * Forwards each connectivity broadcast to its NetConnectionHelper, which re-reads the active
 * network itself, so the intent's contents are not used.
 */
package cn.seldanix.process_utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    public final NetConnectionHelper connectionHelper;

    public NetworkChangeReceiver(NetConnectionHelper helper) {
        this.connectionHelper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.connectionHelper.updateConnectionStatus();
    }
}
