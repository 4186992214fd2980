/*
 * Adapts JsView's SDK readiness callback to the plugin's SdkReadyCallback; the plugin bridge uses
 * it when pre-downloading an SDK. Progress, failure and ready events are each passed on with their
 * arguments unchanged.
 */
package app.jsview.callbacks;

import com.solvetra.jsview.JsView;
import com.solvetra.pluginbase.PluginBaseInterface;

public final class SdkReadyForwarder extends JsView.JsViewReadyCallback {
    /**
     * May be null, in which case every handler returns without doing anything, so a plugin can
     * pre-download without listening.
     */
    public final PluginBaseInterface.SdkReadyCallback callback;

    public SdkReadyForwarder(PluginBaseInterface.SdkReadyCallback sdkReadyCallback) {
        this.callback = sdkReadyCallback;
    }

    @Override
    public final void onDownloadProgress(String str, int i, int i2, int i3, int i4, String str2) {
        PluginBaseInterface.SdkReadyCallback sdkReadyCallback = this.callback;
        if (sdkReadyCallback != null) {
            sdkReadyCallback.onDownloadProgress(str, i, i2, i3, i4, str2);
        }
    }

    @Override
    public final void onVersionFailed(String str, String str2) {
        PluginBaseInterface.SdkReadyCallback sdkReadyCallback = this.callback;
        if (sdkReadyCallback != null) {
            sdkReadyCallback.onVersionFailed(str, str2);
        }
    }

    @Override
    public final void onVersionReady(String str, int i, int i2) {
        PluginBaseInterface.SdkReadyCallback sdkReadyCallback = this.callback;
        if (sdkReadyCallback != null) {
            sdkReadyCallback.onVersionReady(str, i, i2);
        }
    }
}
