/*
 * Routes CoreSyncer events for one slot. The first core info fills the slot, while progress and
 * errors go to the slot's SlotCallback, which ignores them once the request has finished.
 */
package com.solvetra.jsview;

import android.util.Log;

public final class SdkLoadListener implements CoreSyncer.SyncCallback {
    public final CoreSlot slot;
    public final CoreSlot.SlotCallback callback;
    public final String version;
    public SdkLoadListener(CoreSlot slot, CoreSlot.SlotCallback callback, String version) {
        this.slot = slot;
        this.callback = callback;
        this.version = version;
    }

    @Override
    public final void onCoreInfo(CoreSyncer.CoreInfo info) {
        final CoreSlot s = this.slot;
        // Only the first info is applied; later ones are logged with both versions and dropped.
        if (s.getCoreInfo() == null) {
            s.fulfillCoreInfo(info);
        }
        else {
            Log.e("SdkLoader", "WARNING: CoreInfo is ready(version:" + s.getCoreInfo().name + "), can't reset to new version " + info.version);
        }
    }

    @Override
    public final void onProgress(int p1, int p2, int p3, int p4, String ver) {
        if (this.callback != null) {
            callback.reportProgress(version, p1, p2, p3, p4, ver);
        }
    }

    @Override
    public final void onError(String err) {
        if (callback != null) {
            callback.failVersion(version, err);
        }
    }
}
