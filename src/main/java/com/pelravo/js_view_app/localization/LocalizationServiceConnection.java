/*
 * The bound interface and the queue of runnables live on the SyncJSLocalizationUtil passed in, and
 * this connection only updates them. Connecting stores the interface, clears the binding flag and
 * runs the queue. Disconnecting clears the interface and leaves the binding flag unchanged.
 */
package com.pelravo.js_view_app.localization;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Connection of SyncJSLocalizationUtil to JSLocalizationService: once bound, the calls queued
 * while binding run in order.
 */
public final class LocalizationServiceConnection implements ServiceConnection {
    public final SyncJSLocalizationUtil util;

    public LocalizationServiceConnection(SyncJSLocalizationUtil util) {
        this.util = util;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        util.mLocalizationUtil = ISyncJSLocalization.Stub.asInterface(service);
        util.mIsBinding = false;
        // The queue is copied and cleared before running, so a runnable that queues more work does
        // not change the list being iterated, and nothing runs twice.
        ArrayList<Runnable> pending = new ArrayList<>(util.mRunnableWhenConnect);
        util.mRunnableWhenConnect.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Callers see the null and must bind again before using the service.
        util.mLocalizationUtil = null;
    }
}
