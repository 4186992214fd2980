/*
 * Reports whether the device has an available active network and holds back work until it does.
 * isConnected keeps its answer in isConnect while start has a connectivity broadcast receiver
 * registered; otherwise it asks ConnectivityManager on every call. runWhenNetConnected runs a task
 * at once when connected and otherwise adds it to runnableList.
 */
package com.pelravo.js_view_app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.LinkedList;
import io.sentry.android.core.SentryLogcatAdapter;

public class NetworkHelper {

    private static NetworkHelper sInstance = null;

    public interface NetworkListener {
        public void onNetworkChange();
    }
    NetworkListener listener;
    /**
     * Boxed so that null means not yet checked; while listening, a non-null value is returned as
     * is without a new query.
     */
    Boolean isConnect = null;
    private boolean isListening = false;
    private NetworkHelper() {

    }
    public static synchronized NetworkHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkHelper();
        }
        return sInstance;
    }

    final boolean isConnectedInternal(Context context) {
                SentryLogcatAdapter.w("net","isConnectedInternal");
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNet = cm.getActiveNetworkInfo();
            return (activeNet!=null&&activeNet.isAvailable());
    }
    public boolean isConnected(Context context) {

            if (isConnect == null || !isListening) {
                isConnect = isConnectedInternal(context);
            }
            Log.d("net","isConnected:"+isConnect);
            return isConnect;

    }
    final LinkedList<Runnable> runnableList = new LinkedList<>();
    public void runWhenNetConnected(Context context, Runnable runnable) {
        if (isConnected(context)) {
            runnable.run();
        } else {
            runnableList.add(runnable);
        }
    }
    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }
    /**
     * Created with this helper; start registers it for CONNECTIVITY_ACTION and stop unregisters
     * it, and the isListening guard keeps either from running twice.
     */
    private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

    public void start(Context context) {
        if (isListening) {
            return;
        }
        isListening = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkReceiver, filter);
    }
    public void stop(Context context) {
        if (!isListening) {
            return;
        }
        isListening = false;
        context.unregisterReceiver(networkReceiver);
    }
}
