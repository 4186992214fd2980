/*
 * Serializes background work: the shared INSTANCE starts one HandlerThread on the first work()
 * call and posts every Runnable to its looper. Tasks then run one at a time, in the order they
 * were posted, and the method lock ensures only one thread is ever created.
 */
package com.pelravo.js_view_app.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs posted tasks one after another on a single background thread,
 * which is started on first use.
 */
public class DirtyWorker {
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private DirtyWorker() {
        // do nothing
    }

    public static final DirtyWorker INSTANCE = new DirtyWorker();

    public synchronized void work(Runnable runnable) {
        // init HandlerThread
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("DirtyWorker");
            mHandlerThread.start();

            mHandler = new Handler(mHandlerThread.getLooper());
        }

        mHandler.post(runnable);
    }
}
