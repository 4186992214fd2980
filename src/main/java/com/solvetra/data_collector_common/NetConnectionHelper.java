/*
 * Tracks whether the device has an active network and of which kind, through one instance created
 * by doInit. Status is read in updateConnectionStatus, which runs at construction. A
 * NetworkChangeReceiver for CONNECTIVITY_ACTION is registered only while the activity is resumed
 * (onResume/onPause). Callers queue Runnables to run once connected; status listeners run on every
 * status refresh. The static accessors that dereference sInstance need doInit first.
 */
package com.solvetra.data_collector_common;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;

public class NetConnectionHelper {

    private static final String TAG = "NetConnectionHelper";

    public final static String LINK_TYPE_NAME_ETHERNET = "ethernet";
    public final static String LINK_TYPE_NAME_WIFI = "wifi";
    public final static String LINK_TYPE_NAME_MOBILE = "mobile";
    public final static String LINK_TYPE_NAME_NONE = "none";

    public static void callWhenNetworkConnected(Runnable callback) {
        callWhenNetworkConnected (callback, false);
    }

    /**
     * Without stayForever the callback waits for a non-mobile link; with it, any connection is
     * enough. Either way it runs once and is then dropped from the queue.
     */
    public static void callWhenNetworkConnected(Runnable callback, boolean stayForever) {
        if (callback == null) {
            SentryLogcatAdapter.e(TAG, "callWhenNetworkConnected(): callback is NULL");
            return;
        }
        NetConnectionHelper.registerConnectedCallback(callback, stayForever);
    }

    /**
     * Only the first call creates the instance; later contexts are ignored. The stored context is
     * used for getSystemService and receiver registration.
     */
    public static void doInit(Context context) {
        if (sInstance == null) {
            sInstance = new NetConnectionHelper(context);
        }
    }

    public static String getLinkTypeName() {
        // sInstance is not null-checked here or in isConnected, so calling before doInit throws
        // NullPointerException.
        return sInstance.mLinkTypeName;
    }

    public static boolean isConnected() {
        return sInstance.isConnectedInternal();
    }

    public static void onPause() {
        // The flag is recorded even before doInit, so the constructor knows whether to register
        // the receiver right away.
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

    public static void registerConnectedCallback(Runnable runner) {
        registerConnectedCallback (runner, false);
    }

    public static void registerConnectedCallback(Runnable runner, boolean stayForever) {
        if (sInstance == null) {
            SentryLogcatAdapter.e(TAG, "NOT inited on register");
            return;
        }
        if (runner == null) {
            SentryLogcatAdapter.e(TAG, "registerConnectedCallback(): callback is NULL");
            return;
        }
        sInstance.setConnectedCallback(runner, stayForever);
    }

    public static void registerNetStatusListener(Runnable listener) {
        // Registering the same Runnable object twice keeps a single entry; see
        // changeNetStatusListener.
        sInstance.changeNetStatusListener(listener, true);
    }

    public static void unregisterConnectedCallbacks(Runnable runner) {
        if (sInstance == null) {
            SentryLogcatAdapter.e(TAG, "NOT inited on unregister");
            return;
        }
        if (runner == null) {
            SentryLogcatAdapter.e(TAG, "unregisterConnectedCallbacks(): callback is NULL");
            return;
        }
        sInstance.unsetConnectedCallback(runner);
    }

    public static void unregisterNetStatusListener(Runnable listener) {
        sInstance.changeNetStatusListener(listener, false);
    }

    private final static String CONDITION_ANY = "any";
    private static boolean sIsActivityPaused = true;

    /**
     * isConnectedInternal treats every status other than STATUS_NO_CONNECTION as connected.
     */
    private static int STATUS_NO_CONNECTION = 0;
    private static int STATUS_CONNECTED = 1;
    private static int STATUS_CONNECT_BUT_NO_INTERNET = 2;

    private static NetConnectionHelper sInstance;

    private int mConnectStatus = STATUS_NO_CONNECTION;
    private Context mContext = null;
    private ArrayList<RunnableTask> mConnectedCallbacks;
    private NetworkChangeReceiver mNetworkChangeReceiver = null;
    private ArrayList<Runnable> mNetStatusListeners;
    private String mLinkTypeName = LINK_TYPE_NAME_NONE;

    /**
     * Matches by reference: registering adds the listener only if it is absent, and unregistering
     * removes the first match.
     */
    private void changeNetStatusListener(Runnable listener, boolean isRegister) {
        int i = 0;
        boolean b = false;
        while (i < mNetStatusListeners.size()) {
            if (mNetStatusListeners.get(i) == listener) {
                b = true;
                if (!isRegister) {
                    mNetStatusListeners.remove(i);
                }
                break;
            }
            i++;
        }
        if (!b && isRegister) {
            mNetStatusListeners.add(listener);
        }
    }

    private boolean isConnectedInternal() {
        return mConnectStatus != STATUS_NO_CONNECTION;
    }

    private void setConnectedCallback(Runnable runner, boolean stayForever) {
        // For example, on a mobile link a callback without stayForever is queued, while the same
        // callback on wifi runs at once on the calling thread.
        if (isConnectedInternal() && (stayForever || !mLinkTypeName.equals(LINK_TYPE_NAME_MOBILE))) {
            runner.run();
        } else {
            // Removing any queued entry for the same runner first keeps a runner queued at most
            // once through this path.
            tryRemoveOldCallback(runner);
            mConnectedCallbacks.add(new RunnableTask(runner, stayForever));
        }
    }

    private void tryRemoveOldCallback(Runnable runner) {
        for (int i = 0; i < mConnectedCallbacks.size(); ++i) {
            if (mConnectedCallbacks.get(i).task == runner) {
                mConnectedCallbacks.remove(i);
                break;
            }
        }
    }

    private void unregisterReceiver() {
        // The null check makes repeated onPause calls a no-op.
        if (mNetworkChangeReceiver == null) {
            return;
        }
        mContext.unregisterReceiver(mNetworkChangeReceiver);
        mNetworkChangeReceiver = null;
    }

    private void unsetConnectedCallback(Runnable runner) {
        tryRemoveOldCallback(runner);
    }

    final void updateConnectionStatus() {
        NetworkInfo ni =
                ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            mConnectStatus = STATUS_CONNECTED;
            // Type names are compared case-insensitively; any other connected type name is
            // recorded as wifi.
            if (ni.getTypeName().equalsIgnoreCase(LINK_TYPE_NAME_ETHERNET)) {
                mLinkTypeName = LINK_TYPE_NAME_ETHERNET;

            } else if (ni.getTypeName().equalsIgnoreCase(LINK_TYPE_NAME_MOBILE)) {
                mLinkTypeName = LINK_TYPE_NAME_MOBILE;
            } else {
                mLinkTypeName = LINK_TYPE_NAME_WIFI;
            }
        } else {
            mConnectStatus = STATUS_NO_CONNECTION;
            mLinkTypeName = LINK_TYPE_NAME_NONE;
        }
        Log.i(TAG, "current net status: connected=" + isConnectedInternal() + " type_name=" +
                mLinkTypeName + " ConnectedCallbackSize=" + mConnectedCallbacks.size());
        // invoke waiting runner
        if (isConnectedInternal() && mConnectedCallbacks.size() > 0) {
            // Runners are collected first and run afterwards, so a runner that registers a new
            // callback does not change the list being scanned. Scanning backwards keeps remove(i)
            // from shifting entries not yet visited.
            ArrayList<Runnable> waitingRunners = new ArrayList<Runnable>();
            for (int i = mConnectedCallbacks.size() - 1; i >= 0; --i) {
                RunnableTask task = mConnectedCallbacks.get(i);
                if (task.repeating || !mLinkTypeName.equals(LINK_TYPE_NAME_MOBILE)) {
                    Runnable runner = task.task;
                    Log.i(TAG, "Connect callback invoke index=" + i + " Runner=" + runner);
                    waitingRunners.add(runner);
                    mConnectedCallbacks.remove(i);
                }
            }
            // Running the collected list backwards restores queue order: with A, B, C queued, the
            // scan collects C, B, A and this loop runs A, B, C.
            for (int i = waitingRunners.size() - 1; i >= 0; --i) {
                Runnable runner = waitingRunners.get(i);
                Log.i(TAG, "Run runner=" + runner);
                runner.run();
            }
        }

        // Iterating a copy lets a listener unregister itself during the loop.
        ArrayList<Runnable> listeners = new ArrayList<Runnable>(mNetStatusListeners);
        for (int i = 0; i < listeners.size(); i++) {
            Runnable listener = listeners.get(i);
            listener.run();
        }
    }


    private NetConnectionHelper(Context context) {
        mContext = context;
        mConnectStatus = STATUS_NO_CONNECTION;
        // Both lists must exist before updateConnectionStatus runs, because it reads
        // mConnectedCallbacks and copies mNetStatusListeners.
        mConnectedCallbacks = new ArrayList<RunnableTask>();
        mNetStatusListeners = new ArrayList<Runnable>();

        updateConnectionStatus();
        if (!sIsActivityPaused) {
            registerReceiver();
        }
    }

    private void registerReceiver() {
        // The guard keeps one receiver registered when onResume repeats.
        if (mNetworkChangeReceiver != null) {
            Log.i(TAG, "registerReceiver(): already registered");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangeReceiver = new NetworkChangeReceiver(this);
        mContext.registerReceiver(mNetworkChangeReceiver, filter);
    }
}
