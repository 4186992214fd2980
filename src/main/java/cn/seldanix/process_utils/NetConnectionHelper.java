/*
 * Tracks whether the device has an active network link and of what type, and runs code when
 * connectivity appears or changes. A single instance, made by doInit with the application context,
 * reads the state through ConnectivityManager in updateConnectionStatus, which runs at
 * construction and on each connectivity broadcast passed on by NetworkChangeReceiver. That
 * receiver is registered only while onResume has been called more recently than onPause, so no
 * broadcasts are received while paused. Each status update first runs and drops queued one-shot
 * callbacks whose link condition is met, then runs every status listener.
 */
package cn.seldanix.process_utils;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;

public class NetConnectionHelper {
    public static final String LINK_TYPE_NAME_ETHERNET = "ethernet";
    public static final String LINK_TYPE_NAME_MOBILE = "mobile";
    public static final String LINK_TYPE_NAME_NONE = "none";
    public static final String LINK_TYPE_NAME_WIFI = "wifi";
    private static final String CONDITION_ANY = "any";
    private static final String TAG = "NetConnectionHelper";
    private static int STATUS_NO_CONNECTION = 0;
    private static int STATUS_CONNECTED = 1;
    private static int STATUS_CONNECT_BUT_NO_INTERNET = 2;
    /**
     * Starts true so a helper built before any onResume does not register its receiver; onResume
     * and onPause keep it in step with the activity.
     */
    private static boolean sIsActivityPaused = true;
    private static NetConnectionHelper sInstance = null;
    private Context mContext = null;
    private NetworkChangeReceiver mNetworkChangeReceiver = null;
    private int mConnectStatus = STATUS_NO_CONNECTION;
    private String mLinkTypeName = "none";
    /**
     * One-shot callbacks waiting for a suitable link, in registration order, with at most one
     * entry per Runnable.
     */
    private ArrayList<ConnectedCallback> mConnectedCallbacks = new ArrayList();
    /**
     * Listeners run on every status update, compared by identity so each Runnable appears once.
     */
    private ArrayList<Runnable> mNetStatusListeners = new ArrayList();

    private NetConnectionHelper(Context context) {
        this.mContext = context;
        // Reads the current state at once so isConnected and getLinkTypeName are meaningful before
        // any broadcast arrives.
        this.updateConnectionStatus();
        if (!sIsActivityPaused) {
            this.registerReceiver();
        }

    }

    public static void callWhenNetworkConnected(Runnable callback) {
        callWhenNetworkConnected(callback, false);
    }

    public static void callWhenNetworkConnected(Runnable callback, boolean allowOnMobile) {
        if (callback == null) {
            SentryLogcatAdapter.e("NetConnectionHelper", "callWhenNetworkConnected(): callback is NULL");
        } else {
            registerConnectedCallback(callback, allowOnMobile);
        }
    }

    /**
     * Scans by reference equality: adding a listener already present and removing one that is
     * absent both do nothing.
     */
    private void changeNetStatusListener(Runnable runnable, boolean isAdd) {
        for (int i = 0; i < this.mNetStatusListeners.size(); ++i) {
            if (this.mNetStatusListeners.get(i) == runnable) {
                if (!isAdd) {
                    this.mNetStatusListeners.remove(i);
                }

                return;
            }
        }

        if (isAdd) {
            this.mNetStatusListeners.add(runnable);
        }

    }

    /**
     * Later calls are ignored, so the first context wins; getLinkTypeName, isConnected and the
     * status listener methods dereference sInstance directly and so need this call to have run
     * first.
     */
    public static void doInit(Context context) {
        if (sInstance == null) {
            sInstance = new NetConnectionHelper(context.getApplicationContext());
        }

    }

    public static String getLinkTypeName() {
        return sInstance.mLinkTypeName;
    }

    /**
     * Any status other than no-connection counts, so this is true whenever the active network
     * reported connected at the last update.
     */
    public static boolean isConnected() {
        return sInstance.isConnectedInternal();
    }

    private boolean isConnectedInternal() {
        return this.mConnectStatus != STATUS_NO_CONNECTION;
    }

    public static void onPause() {
        sIsActivityPaused = true;
        if (sInstance != null) {
            sInstance.unregisterReceiver();
        }

    }

    public static void onResume() {
        sIsActivityPaused = false;
        if (sInstance != null) {
            sInstance.registerReceiver();
        }

    }

    public static void registerConnectedCallback(Runnable callback) {
        registerConnectedCallback(callback, false);
    }

    /**
     * Unlike the listener methods, this checks for a missing instance and only logs in that case.
     */
    public static void registerConnectedCallback(Runnable callback, boolean allowOnMobile) {
        if (sInstance == null) {
            SentryLogcatAdapter.e("NetConnectionHelper", "NOT inited on register");
        } else if (callback == null) {
            SentryLogcatAdapter.e("NetConnectionHelper", "registerConnectedCallback(): callback is NULL");
        } else {
            sInstance.setConnectedCallback(callback, allowOnMobile);
        }

    }

    public static void registerNetStatusListener(Runnable listener) {
        sInstance.changeNetStatusListener(listener, true);
    }

    private void registerReceiver() {
        // The non-null field marks a live registration, so repeated onResume calls do not register
        // a second receiver.
        if (this.mNetworkChangeReceiver != null) {
            Log.i("NetConnectionHelper", "registerReceiver(): already registered");
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.mNetworkChangeReceiver = new NetworkChangeReceiver(this);
            this.mContext.registerReceiver(this.mNetworkChangeReceiver, filter);
        }
    }

    // Runs the callback at once if a suitable link is up, otherwise queues it until one is
    private void setConnectedCallback(Runnable callback, boolean allowOnMobile) {
        // A callback without allowOnMobile waits while the link is mobile: on a mobile connection
        // it is queued and runs once a later update reports wifi or ethernet.
        if (this.isConnectedInternal() && (allowOnMobile || !this.mLinkTypeName.equals("mobile"))) {
            callback.run();
        } else {
            // Removing any pending entry for the same Runnable first means re-registering replaces
            // its earlier allowOnMobile choice instead of queuing it twice.
            this.tryRemoveOldCallback(callback);
            this.mConnectedCallbacks.add(new ConnectedCallback(callback, allowOnMobile));
        }

    }

    /**
     * Removes only the first entry whose Runnable is the same object; the queue holds at most one
     * entry per Runnable, so that is enough.
     */
    private void tryRemoveOldCallback(Runnable callback) {
        for (int i = 0; i < this.mConnectedCallbacks.size(); ++i) {
            if (((ConnectedCallback) this.mConnectedCallbacks.get(i)).callback == callback) {
                this.mConnectedCallbacks.remove(i);
                return;
            }
        }

    }

    public static void unregisterConnectedCallbacks(Runnable callback) {
        if (sInstance == null) {
            SentryLogcatAdapter.e("NetConnectionHelper", "NOT inited on unregister");
        } else if (callback == null) {
            SentryLogcatAdapter.e("NetConnectionHelper", "unregisterConnectedCallbacks(): callback is NULL");
        } else {
            sInstance.unsetConnectedCallback(callback);
        }

    }

    public static void unregisterNetStatusListener(Runnable listener) {
        sInstance.changeNetStatusListener(listener, false);
    }

    private void unregisterReceiver() {
        if (this.mNetworkChangeReceiver == null) {
            return;
        }
        this.mContext.unregisterReceiver(this.mNetworkChangeReceiver);
        // Clearing the field lets the next onResume register a new receiver.
        this.mNetworkChangeReceiver = null;
    }

    private void unsetConnectedCallback(Runnable callback) {
        this.tryRemoveOldCallback(callback);
    }

    final void updateConnectionStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.mContext.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            this.mConnectStatus = STATUS_CONNECTED;
            // Any connected type other than ethernet or mobile is reported as wifi.
            if (networkInfo.getTypeName().equalsIgnoreCase("ethernet")) {
                this.mLinkTypeName = LINK_TYPE_NAME_ETHERNET;
            } else if (networkInfo.getTypeName().equalsIgnoreCase("mobile")) {
                this.mLinkTypeName = LINK_TYPE_NAME_MOBILE;
            } else {
                this.mLinkTypeName = LINK_TYPE_NAME_WIFI;
            }
        } else {
            this.mConnectStatus = STATUS_NO_CONNECTION;
            this.mLinkTypeName = "none";
        }

        Log.i("NetConnectionHelper", "current net status: connected=" + this.isConnectedInternal() + " type_name=" + this.mLinkTypeName + " ConnectedCallbackSize=" + this.mConnectedCallbacks.size());
        if (this.isConnectedInternal() && this.mConnectedCallbacks.size() > 0) {
            // Collect the due callbacks first, then run them in registration order
            ArrayList<Runnable> tmp = new ArrayList();
            // Walking backwards keeps remove(i) from shifting entries not yet visited. Example on
            // a mobile link with queue [A allowOnMobile, B not]: i = 1 skips B, i = 0 collects and
            // removes A, leaving [B] queued.
            for (int i = this.mConnectedCallbacks.size() - 1; i >= 0; --i) {
                ConnectedCallback connectedCallback = (ConnectedCallback) this.mConnectedCallbacks.get(i);
                if (connectedCallback.allowOnMobile || !this.mLinkTypeName.equals("mobile")) {
                    Runnable runner = connectedCallback.callback;
                    Log.i("NetConnectionHelper", "Connect callback invoke index=" + i + " Runner=" + runner);
                    tmp.add(runner);
                    this.mConnectedCallbacks.remove(i);
                }
            }

            // Every due callback is already out of the queue before any runs, so one that
            // registers itself again is handled as a fresh registration.
            for (int i = tmp.size() - 1; i >= 0; --i) {
                Runnable runner = tmp.get(i);
                Log.i("NetConnectionHelper", "Run runner=" + runner);
                runner.run();
            }
        }

        // Iterating a copy lets a listener register or unregister listeners during this pass
        // without disturbing the loop.
        ArrayList<Runnable> listeners = new ArrayList<Runnable>(this.mNetStatusListeners);
        for (int i = 0; i < listeners.size(); ++i) {
            listeners.get(i).run();
        }
    }
}
