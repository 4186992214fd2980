/*
 * Handles a bound service connection for core syncing. On connect it creates a LoaderClient once,
 * attaches a download listener, hands the client the binder and reports itself to the
 * InfoListener. On disconnect, unless the core is already marked synced, it clears the binder. It
 * then schedules a reconnect task on the main looper three seconds later.
 */
package com.solvetra.jsview;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.solvetra.jsview.loader.client.LoaderClient;

public final class ServiceConnector implements ServiceConnection {
    public LoaderClient client;
    public final CoreSyncer loader;
    public final app.plugin.TaskDispatcher reconnectTask;
    public final InfoListener holder;
    public final Handler handler;
    /**
     * Once true, disconnects are ignored and no reconnect is scheduled; nothing in this class sets
     * it.
     */
    public boolean jsViewCoreSynced = false;
    public CoreSyncer.SyncCallback listener = null;

    public ServiceConnector(CoreSyncer syncer, Intent intent, CoreSyncer.SyncCallback syncCallback, InfoListener infoListener) {
        this.loader = syncer;
        this.holder = infoListener;
        this.listener = syncCallback;
        this.handler = new Handler(Looper.getMainLooper());
        // Built once with this connection and the constructor's intent; this is the task posted
        // after a disconnect.
        this.reconnectTask = new app.plugin.TaskDispatcher( this, intent, 11);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Log.v("SdkSync", "JsView.JsViewAcServiceConnection.onServiceConnected() timestamp=" + System.currentTimeMillis());
        // The client is created only on the first connection and kept across reconnects, so its
        // event listener is registered once.
        if (this.client == null) {
            LoaderClient loaderClient = new LoaderClient(CoreSyncer.getContext(this.loader));
            this.client = loaderClient;
            loaderClient.setGlobalEventListener(new CoreDownloadListener(this));
        }
        this.client.setIBinder(iBinder);
        // The holder is notified on every connection, reconnects included.
        this.holder.onResult(this);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        Log.v("SdkSync", "JsView.JsViewAcServiceConnection.onServiceDisconnected() mJsViewCoreSynced=" + this.jsViewCoreSynced);
        if (this.jsViewCoreSynced) {
            return;
        }
        // Drop the binder and schedule a reconnect attempt after a short delay
        try {
            // If a disconnect arrives before any connect, client is null; the resulting exception
            // is caught below and no reconnect is scheduled.
            this.client.setIBinder(null);
            Handler handler = this.handler;
            app.plugin.TaskDispatcher callbackTask = this.reconnectTask;
            // Removing any pending copy first means repeated disconnects queue at most one
            // reconnect, and the 3000 ms delay restarts from the latest disconnect.
            handler.removeCallbacks(callbackTask);
            handler.postDelayed(callbackTask, 3000L);
        } catch (Exception e) {
            Log.e("SdkSync", "Failed to disconnect to service.", e);
        }
    }
}
