/*
 * Adapts CoreSyncer sync events to a JsViewReadyCallback, forwarding each event only when the
 * callback is non-null.
 */
package com.solvetra.jsview;

public final class ReadyCallbackAdapter implements CoreSyncer.SyncCallback {
    public final JsView.JsViewReadyCallback callback;
    public final String version;

    public ReadyCallbackAdapter(JsView.JsViewReadyCallback callback, String version) {
        this.callback = callback;
        this.version = version;
    }

    @Override
    public final void onCoreInfo(CoreSyncer.CoreInfo info) {
        if (callback != null) {
            // Reports state 1 and error code 0 with the synced info.version, while progress and
            // failures report the version given to the constructor.
            callback.onVersionReady(info.version, 1, 0);
        }

    }

    @Override
    public final void onProgress(int cur, int total, int speed, int v2, String msg) {
        if (callback != null) {
            callback.onDownloadProgress(version, cur, total, speed, v2, msg);
        }
    }

    @Override
    public final void onError(String err) {
        if (callback != null) {
            callback.onVersionFailed(version, err);
        }
    }
}
