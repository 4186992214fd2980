/*
 * Samples the device's total received bytes about once a second on the main thread and reports the
 * change in whole kilobytes to up to four listeners. The constructor schedules mRunnable on a
 * main-looper Handler. Each run calls refresh and then reposts itself, so sampling continues until
 * stopNetSpeedMonitor removes it. getInstance creates one shared instance on first call.
 */
package com.pelravo.js_view_app.util;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;

public class NetSpeed {

    private static NetSpeed netSpeedInstance;
    private static String TAG = "NetSpeed";

    public interface OnNetSpeedRefreshListener {
        public void OnNetSpeedRefresh(float value);
    }

    /**
     * Must equal the length of mListener; registering when all four slots are taken does nothing.
     */
    private int MAX_LISTENER_NUM = 4;
    private OnNetSpeedRefreshListener[] mListener = new OnNetSpeedRefreshListener[] {
            null, null, null, null
    };

    public Handler mHandler = new Handler(Looper.getMainLooper());

    private long mLatestNetBytes = 0;
    private long mSavedNetBytes = 0;
    private float mNetSpeedValue = 0;
    private final Object mNetSpeedValueLocker = new Object();



    public static NetSpeed getInstance() {
        if(netSpeedInstance == null) {
            netSpeedInstance = new NetSpeed();
        }
        return netSpeedInstance;
    }

    public NetSpeed() {

        internalInitial();
        startNetSpeedMonitor();
    }

    private void internalInitial() {

    }

    public final void refresh() {
        int i;
        long deltaBytes;

        mLatestNetBytes = TrafficStats.getTotalRxBytes();
        deltaBytes = mLatestNetBytes - mSavedNetBytes;
        mSavedNetBytes = mLatestNetBytes;
        // Deltas above 100,000,000 bytes are dropped without notifying listeners; this covers the
        // first tick when the counter already exceeds that, because mSavedNetBytes starts at 0.
        if(deltaBytes > 100000000L) {
            return;
        }

        synchronized (mNetSpeedValueLocker) {
            // Integer division runs before the float conversion. For example, 204800 bytes gives
            // 204800/1024 = 200.
            mNetSpeedValue = deltaBytes / 1024;
        }

        for(i=0; i<MAX_LISTENER_NUM; i++) {
            // Listeners are called on the thread that ran refresh, which for the timer loop is the
            // main thread.
            if(mListener[i] != null) mListener[i].OnNetSpeedRefresh(mNetSpeedValue);
        }
    }

    public float getNetSpeedValue() {
        synchronized (mNetSpeedValueLocker) {
            return mNetSpeedValue;
        }
    }

    public void removeOnNetSpeedRefreshListener(OnNetSpeedRefreshListener _listener) {
        int i;

        for(i=0; i<MAX_LISTENER_NUM; i++) {
            if(mListener[i] == _listener) {
                mListener[i] = null;
                break;
            }
        }
    }

    public void setOnNetSpeedRefreshListener(OnNetSpeedRefreshListener _listener) {
        int i;

        // The same listener registered twice takes two slots, and removal clears only the first
        // match.
        for(i=0; i<MAX_LISTENER_NUM; i++) {
            if(mListener[i] == null) {
                mListener[i] = _listener;
                break;
            }
        }
    }

    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
			/*START THE TIMER AGAIN!*/
            mHandler.postDelayed(mRunnable, 1000);
        }
    };

    public void startNetSpeedMonitor() {
        // Removing first keeps a repeated start from queueing a second timer loop.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 1000);
    }

    public void stopNetSpeedMonitor() {
        mHandler.removeCallbacks(mRunnable);
    }
}
