/*
 * Routes CoreSyncer results to the request at the head of its pending queue, one request at a
 * time. Under the syncer's lock, onCoreInfo and onError dequeue the head and clear the current
 * request; they then notify that request outside the lock and start the next one. onProgress
 * forwards only to the current request.
 */
package com.solvetra.jsview;

import android.util.Log;

public final class SdkSyncListener implements CoreSyncer.SyncCallback {

    public final CoreSyncer taskSource;

    public SdkSyncListener(CoreSyncer syncer)
    {
        taskSource = syncer;
    }


    @Override
    public final void onCoreInfo(CoreSyncer.CoreInfo result) {
        ListenerRegistry listener;

        synchronized (CoreSyncer.getLock(taskSource)) {
            listener = CoreSyncer.getPendingRequests(taskSource).poll();
            // A mismatch is only logged; the dequeued listener is still notified.
            if (listener != CoreSyncer.getCurrentRequest(taskSource)) {
                Log.e("SdkSync", "onInfoReady: task mismatch");
            }
            CoreSyncer.setCurrentRequest(taskSource, null);

            if (listener == null) {
                Log.d("SdkSync", "onInfoReady: task queue empty");
                return;
            }
        }

        // Called after the lock is released, so the listener's code runs without holding the queue
        // lock.
        listener.onCoreInfo(result);

        // The next queued request starts only after this one has been answered.
        CoreSyncer.processNextRequest(taskSource);
    }

    @Override
    public final void onProgress(int step, int curr, int counts, int version, String msg) {
        synchronized (CoreSyncer.getLock(taskSource)) {

            // Progress that arrives while no request is current is dropped.
            if (CoreSyncer.getCurrentRequest(taskSource) != null) {
                CoreSyncer.getCurrentRequest(taskSource).onProgress(step, curr, counts, version, msg);
            }
        }
    }

    @Override
    public final void onError(String errorMessage) {
        ListenerRegistry listener;

        synchronized (CoreSyncer.getLock(taskSource)) {
            listener = CoreSyncer.getPendingRequests(taskSource).poll();
            if (listener != CoreSyncer.getCurrentRequest(taskSource)) {
                Log.e("SdkSync", "onFailed: task mismatch");
            }
            CoreSyncer.setCurrentRequest(taskSource, null);

            if (listener == null) {
                Log.d("SdkSync", "onFailed: no task");
                return;
            }
        }

        listener.onError(errorMessage);

        CoreSyncer.processNextRequest(taskSource);
    }

}
