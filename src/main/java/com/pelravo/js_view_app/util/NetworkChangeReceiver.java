/*
 * Broadcast receiver that records the connection state in its NetworkHelper on every broadcast,
 * then calls the helper's listener if one is set, connected or not. On a connected broadcast it
 * also drains the helper's runnableList.
 */
package com.pelravo.js_view_app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkHelper networkHelper = this.networkHelper;
        // The queued runnables run once, on the first connect broadcast after they were queued.
        if (networkHelper.isConnectedInternal(context)) {
            networkHelper.isConnect = Boolean.TRUE;
            try {
                // The list is copied and cleared before any runnable runs, so runnables queued
                // while they run stay for the next connect broadcast.
                Iterator iterator = new ArrayList<>(networkHelper.runnableList).iterator();
                networkHelper.runnableList.clear();
                while (iterator.hasNext()) {
                    ((Runnable) iterator.next()).run();
                }
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        } else {
            networkHelper.isConnect = Boolean.FALSE;
        }
        if (networkHelper.listener != null) {
            networkHelper.listener.onNetworkChange();
        }
    }

    public final NetworkHelper networkHelper;

    public NetworkChangeReceiver(NetworkHelper networkHelper) {
        super();
        this.networkHelper = networkHelper;
    }
}
