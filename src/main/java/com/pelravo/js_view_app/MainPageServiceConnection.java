/*
 * Bound-service connection that only logs connect and disconnect under the MainPageProxy tag; it
 * keeps no reference to the binder it receives.
 */
package com.pelravo.js_view_app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public final class MainPageServiceConnection implements ServiceConnection {

    private static final String TAG = "MainPageProxy";

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected");
    }
}
