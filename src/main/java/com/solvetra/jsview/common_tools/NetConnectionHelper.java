/*
 * Tracks whether the device has an active network and what kind it is, and runs queued tasks once
 * a usable link appears. A single shared instance is created by doInit and removed by destroy.
 * onResume and onPause register and unregister a connectivity broadcast receiver.
 * updateConnectionStatus is the one place that reads the platform state; it then drains eligible
 * queued tasks and notifies every status listener. Tasks either run at once or wait in
 * mConnectedCallbacks. By default a mobile link does not count as usable for a task; the
 * withoutRestrict flag lets it count.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import io.sentry.android.core.SentryLogcatAdapter;

public class NetConnectionHelper {
  private static final String TAG = "NetConnectionHelper";
  public static final String LINK_TYPE_NAME_NONE = "none";
  public static final String LINK_TYPE_NAME_ETHERNET = "ethernet";
  public static final String LINK_TYPE_NAME_MOBILE = "mobile";
  public static final String LINK_TYPE_NAME_WIFI = "wifi";

  private static final String CONDITION_ANY = "any";
  private static int STATUS_NO_CONNECTION = 0;
  private static int STATUS_CONNECTED = 1;
  private static int STATUS_CONNECT_BUT_NO_INTERNET = 2;

  /**
   * The only instance, built by doInit. The static getters and listener methods dereference it, so
   * doInit must come first.
   */
  private static NetConnectionHelper sInstance;
  /**
   * Starts true, so a helper built before the first onResume does not register its receiver until
   * onResume runs.
   */
  private static boolean sIsActivityPaused = true;

  public static void callWhenNetworkConnected(Runnable task) {
    callWhenNetworkConnected(task, false);
  }
  /**
   * Unregisters the receiver before dropping the instance, so a later doInit can register a fresh
   * one.
   */
  static public void destroy() {
    if (sInstance != null) {
      sInstance.unregisterReceiver();
    }
    sInstance = null;
  }
  /**
   * Only the first call's context is kept; later calls are ignored until destroy clears the
   * instance.
   */
  static public void doInit(Context context) {
    if (sInstance == null) {
      sInstance = new NetConnectionHelper(context);
    }
  }
  static public String getLinkTypeName() {
    return sInstance.mLinkTypeName;
  }
  static public boolean isConnected() {
    return sInstance.isConnectedInternal();
  }
  public static void onPause() {
    sIsActivityPaused = true;

    if (sInstance != null) {
      sInstance.unregisterReceiver();
    }
  }
  /**
   * The status is refreshed before the receiver is registered. Queued tasks that became eligible
   * while paused therefore run here, on the caller's thread.
   */
  public static void onResume() {
    sIsActivityPaused = false;

    if (sInstance != null) {
      sInstance.updateConnectionStatus();
      sInstance.registerReceiver();
    }
  }
  public static void registerConnectedCallback(Runnable task) {
    registerConnectedCallback(task, false);
  }
  public static void registerNetStatusListener(Runnable listener) {
    sInstance.changeNetStatusListener(listener, true);
  }
  public static void unregisterConnectedCallbacks(Runnable task) {
    if (sInstance == null) {
      SentryLogcatAdapter.e(TAG, "NOT inited on unregister");
      return;
    }

    if (task == null) {
      SentryLogcatAdapter.e(TAG, "unregisterConnectedCallbacks(): callback is NULL");
      return;
    }
    sInstance.unsetConnectedCallback(task);
  }
  public static void unregisterNetStatusListener(Runnable listener) {
    sInstance.changeNetStatusListener(listener, false);
  }

  private Context mContext = null;
  private NetworkChangeReceiver mNetworkChangeReceiver = null;
  private int mConnectStatus = STATUS_NO_CONNECTION;
  private String mLinkTypeName = LINK_TYPE_NAME_NONE;

  /**
   * Tasks waiting for a usable link, at most one entry per task object, in registration order.
   */
  private ArrayList<PendingRunnable> mConnectedCallbacks = new ArrayList<>();
  private ArrayList<Runnable> mNetStatusListeners = new ArrayList<>();
  private NetConnectionHelper(Context context) {
    mContext = context;
    updateConnectionStatus();
    if (!sIsActivityPaused) {
      registerReceiver();
    }
  }
  /**
   * Matches by object identity. Adding a listener already present does nothing, and removing one
   * that is absent does nothing.
   */
  private void changeNetStatusListener(Runnable listener, boolean bAdd) {
    for (int i = 0; i < mNetStatusListeners.size(); i++) {
      if (mNetStatusListeners.get(i) == listener) {
        if (!bAdd) {
          mNetStatusListeners.remove(i);
        }
        return;
      }
    }
    if (bAdd) {
      mNetStatusListeners.add(listener);
    }
  }
  private boolean isConnectedInternal() {
    return (mConnectStatus != STATUS_NO_CONNECTION);
  }
  /**
   * A non-null receiver field means it is registered. This guard makes repeated onResume calls
   * harmless.
   */
  private void registerReceiver() {
    if (mNetworkChangeReceiver != null) {
      Log.i("NetConnectionHelper", "registerReceiver(): already registered");
      return;
    }
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    mNetworkChangeReceiver = new NetworkChangeReceiver(this);
    mContext.registerReceiver(mNetworkChangeReceiver, intentFilter);
  }
  /**
   * Runs the task now only if connected and either withoutRestrict is set or the link is not
   * mobile. For example, on "mobile" with withoutRestrict false it is queued instead. Queuing
   * first drops any earlier entry for the same task, so its newest flag wins.
   */
  private void setConnectedCallback(Runnable task, boolean withoutRestrict) {
    if (isConnectedInternal() && (withoutRestrict || !mLinkTypeName.equals(LINK_TYPE_NAME_MOBILE))) {
      task.run();
    } else {
      tryRemoveOldCallback(task);
      mConnectedCallbacks.add(new PendingRunnable(task, withoutRestrict));
    }
  }
  /**
   * Removes only the first identity match. That is enough because setConnectedCallback never
   * leaves two entries for one task.
   */
  private void tryRemoveOldCallback(Runnable task) {
    for (int i = 0; i < mConnectedCallbacks.size(); i++) {
      if (mConnectedCallbacks.get(i).task == task) {
        mConnectedCallbacks.remove(i);
        break;
      }
    }
  }
  /**
   * The field is cleared even when the platform rejects the unregister, so the next
   * registerReceiver will register again.
   */
  private void unregisterReceiver() {
    if (mNetworkChangeReceiver == null) {
      return;
    }
    try {
      mContext.unregisterReceiver(mNetworkChangeReceiver);
    } catch (Exception e) {
      SentryLogcatAdapter.e(TAG, "unregisterReceiver(): not registered", e);
    }
    mNetworkChangeReceiver = null;
  }
  private void unsetConnectedCallback(Runnable task) {
    tryRemoveOldCallback(task);
  }
  /**
   * Any connected type name other than ethernet or mobile (compared ignoring case) is recorded as
   * wifi. A null or disconnected NetworkInfo yields "none".
   */
  final void updateConnectionStatus() {
    ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
    if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
      mConnectStatus = STATUS_CONNECTED;
      if (mNetworkInfo.getTypeName().equalsIgnoreCase(LINK_TYPE_NAME_ETHERNET)) {
        mLinkTypeName = "ethernet";
      } else if (mNetworkInfo.getTypeName().equalsIgnoreCase(LINK_TYPE_NAME_MOBILE)) {
        mLinkTypeName = LINK_TYPE_NAME_MOBILE;
      } else {
        mLinkTypeName = LINK_TYPE_NAME_WIFI;
      }
    } else {
      mConnectStatus = STATUS_NO_CONNECTION;
      mLinkTypeName = LINK_TYPE_NAME_NONE;
    }
    Log.i(TAG, "current net status: connected=" + isConnectedInternal() + " type_name=" + mLinkTypeName + " ConnectedCallbackSize=" + mConnectedCallbacks.size());

    // An entry is eligible if its postOnMain flag is set or the current link is not mobile. On
    // mobile, only flagged entries run.
    if (isConnectedInternal() && mConnectedCallbacks.size() > 0) {
      ArrayList<Runnable> process_list = new ArrayList<>();
      // Walks backwards so that remove(i) does not shift entries still to be visited. For a queue
      // [A, B, C] with all eligible, process_list becomes [C, B, A].
      for (int i = mConnectedCallbacks.size() - 1; i >= 0; --i) {
        PendingRunnable entry = mConnectedCallbacks.get(i);
        if (entry.postOnMain == true || (!mLinkTypeName.equals(LINK_TYPE_NAME_MOBILE))) {
          Runnable task = entry.task;
          Log.i(TAG, "Connect callback invoke index=" + i + " Runner=" + task);
          process_list.add(task);
          mConnectedCallbacks.remove(i);
        }
      }
      // Iterating process_list backwards restores registration order, so the [C, B, A] list runs
      // A, B, C. The tasks run only after all removals, so a task that re-queues itself stays
      // queued.
      for (int i = process_list.size() - 1; i >= 0; --i) {
        Runnable task = process_list.get(i);
        Log.i(TAG, "Run runner=" + task);
        task.run();
      }
    }
    // Iterates a copy so a listener can register or unregister listeners while being called.
    // Listeners run on every refresh, connected or not.
    ArrayList<Runnable> listeners = new ArrayList<>(mNetStatusListeners);
    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).run();
    }
  }
  /**
   * Adds only a null-task check before delegating; the init check happens in
   * registerConnectedCallback.
   */
  public static void callWhenNetworkConnected(Runnable task, boolean withoutRestrict) {
    if (task == null) {
      SentryLogcatAdapter.e(TAG, "callWhenNetworkConnected(): callback is NULL");
      return;
    }
    NetConnectionHelper.registerConnectedCallback(task, withoutRestrict);
  }

  /**
   * If the helper has not been initialised or the task is null, this logs and drops the request.
   * The task is neither run nor queued.
   */
  public static void registerConnectedCallback(Runnable task, boolean withoutRestrict) {
    if (sInstance == null) {
      SentryLogcatAdapter.e(TAG, "NOT inited on register");
      return;
    }
    if (task == null) {
      SentryLogcatAdapter.e(TAG, "registerConnectedCallback(): callback is NULL");
      return;
    }
    sInstance.setConnectedCallback(task, withoutRestrict);
  }
}
