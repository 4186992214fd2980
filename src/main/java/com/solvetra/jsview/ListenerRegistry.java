/*
 * Acts as a single SyncCallback that forwards core info, progress and error events to every
 * listener added, so several callers can share one sync. Only addListener and the snapshot step in
 * onProgress take the lock; onCoreInfo and onError walk the live list directly.
 */
package com.solvetra.jsview;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fans each sync callback out to every registered listener, and carries the requested version and
 * the cookie page.
 */
public final class ListenerRegistry implements CoreSyncer.SyncCallback {
    /**
     * Guards the listener list while adding and while onProgress takes its snapshot.
     */
    public final Object lock = new Object();
    public String sdkVersion;
    public String cookiePage;
    public final ArrayList listeners = new ArrayList();

    public ListenerRegistry(String str, String str2) {
        this.sdkVersion = null;
        this.cookiePage = null;
        this.sdkVersion = str;
        this.cookiePage = str2;
    }

    @Override // com.solvetra.jsview.CoreSyncer.SyncCallback
    public final void onCoreInfo(CoreSyncer.CoreInfo coreInfo) {
        // Listeners are called in the order they were added, on the thread that delivered the
        // event.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CoreSyncer.SyncCallback) it.next()).onCoreInfo(coreInfo);
        }
    }

    public final void addListener(CoreSyncer.SyncCallback syncCallback) {
        synchronized (this.lock) {
            this.listeners.add(syncCallback);
        }
    }

    @Override // com.solvetra.jsview.CoreSyncer.SyncCallback
    public final void onProgress(int i, int i2, int i3, int i4, String str) {
        CoreSyncer.SyncCallback syncCallback;
        ArrayList arrayList;
        synchronized (this.lock) {
            // With exactly one listener it is read directly; otherwise the list is copied so
            // callbacks can run after the lock is released, e.g. three listeners give a three-item
            // copy, and zero give an empty copy so nothing is called.
            if (this.listeners.size() != 1) {
                ArrayList arrayList2 = new ArrayList();
                arrayList = arrayList2;
                Iterator it = this.listeners.iterator();
                while (it.hasNext()) {
                    arrayList2.add((CoreSyncer.SyncCallback) it.next());
                }
                syncCallback = null;
            } else {
                syncCallback = (CoreSyncer.SyncCallback) this.listeners.get(0);
                arrayList = null;
            }
        }
        // Callbacks run outside the synchronized block, so a slow listener does not hold the lock
        // against addListener on other threads.
        if (syncCallback != null) {
            syncCallback.onProgress(i, i2, i3, i4, str);
            return;
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            ((CoreSyncer.SyncCallback) it2.next()).onProgress(i, i2, i3, i4, str);
        }
    }

    @Override // com.solvetra.jsview.CoreSyncer.SyncCallback
    public final void onError(String str) {
        // Same in-order fan-out as onCoreInfo, without taking the lock.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((CoreSyncer.SyncCallback) it.next()).onError(str);
        }
    }
}
