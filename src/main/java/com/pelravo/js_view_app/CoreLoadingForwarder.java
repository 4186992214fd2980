/*
 * Passes JsView SDK core readiness events to one JSViewCoreManager.CoreLoadingStateListener,
 * making one listener call per event with the arguments unchanged and in the same order. It keeps
 * no state besides the listener and switches no threads, so each listener call runs on whatever
 * thread the SDK uses for the callback.
 */
package com.pelravo.js_view_app;

import com.solvetra.jsview.JsView;

/**
 * Adapter class that bridges a custom CoreLoadingStateListener interface
 * with the JsView.JsViewReadyCallback used by the JsView SDK.
 * This allows state changes to be forwarded to the application layer listener.
 */
public final class CoreLoadingForwarder extends JsView.JsViewReadyCallback {

    // The external listener provided by the application to receive state updates.
    public final JSViewCoreManager.CoreLoadingStateListener listener;

    /**
     * Constructor.
     * @param l The CoreLoadingStateListener to notify
     * about JSCore loading state changes.
     */
    public CoreLoadingForwarder(final JSViewCoreManager.CoreLoadingStateListener l) {
        super();
        // The listener is not checked for null; if it is null, every forwarded event throws
        // NullPointerException.
        this.listener = l;
    }

    // region onCoreFail

    /**
     * Forwards a failed core version as onCoreFail.
     */
    @Override
    public final void onVersionFailed(
            final String version,
            final String errorMsg
    ) {
        final JSViewCoreManager.CoreLoadingStateListener crl = this.listener;
        crl.onCoreFail(version, errorMsg);
    }
    // endregion onCoreFail

    // region onCoreReady

    /**
     * Forwards a ready core version as onCoreReady.
     */
    @Override
    public final void onVersionReady(
            final String version,
            final int inspectorPort,
            final int debuggerPort
    ) {
        final JSViewCoreManager.CoreLoadingStateListener crl = this.listener;
        crl.onCoreReady(version, inspectorPort, debuggerPort);
    }
    // endregion onCoreReady

    /**
     * Forwards the core download progress.
     */
    @Override
    public final void onDownloadProgress(
            final String version,
            final int statusCode,
            final int totalReceived,
            final int totalExpected,
            final int percentComplete,
            final String message
    ) {
        final JSViewCoreManager.CoreLoadingStateListener crl = this.listener;
        // Status code, byte counts and percentage are handed over exactly as the SDK reported
        // them; nothing is recomputed here.
        crl.onProgress(version, statusCode, totalReceived, totalExpected, percentComplete, message);
    }
}
