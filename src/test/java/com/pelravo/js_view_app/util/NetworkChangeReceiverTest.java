/*
 * NetworkHelper.runWhenNetConnected queues a task while the device is offline, and
 * NetworkChangeReceiver runs the queued work on the first connectivity broadcast that finds a
 * network. The test flips Robolectric's active NetworkInfo between broadcasts to show that the
 * task waits while offline and then runs exactly once.
 */
package com.pelravo.js_view_app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    @SuppressWarnings("deprecation")
    public void workQueuedWhileOfflineRunsOnceOnTheNextConnect() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps Robolectric's default connected NetworkInfo so it can be restored later to
        // simulate the reconnect.
        NetworkInfo connected = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));

        NetworkHelper helper = NetworkHelper.getInstance();
        // A one-element array lets the lambda count its runs, since it can only capture
        // effectively final locals.
        int[] runs = {0};
        helper.runWhenNetConnected(app, () -> runs[0]++);
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(helper);
        // A broadcast while still disconnected must not run the queued task.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(0, runs[0]);

        shadowOf(cm).setActiveNetworkInfo(connected);
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second connected broadcast finds the queue already emptied, so the count stays at 1.
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1, runs[0]);
    }
}
