/*
 * Settles a promise from JsView version readiness: after the superclass handler runs, a failure
 * rejects with the error text and readiness resolves with the version string, leaving out the two
 * int values.
 */
package app.bridge.callback;

import com.solvetra.jsview.JsPromise;
import com.solvetra.jsview.JsView;

public final class VersionReadyPromiseCallback extends JsView.JsViewReadyCallback {
    public final JsPromise promise;


    public VersionReadyPromiseCallback(JsPromise jsPromise) {
        this.promise = jsPromise;
    }

    public final void onVersionFailed(String version, String error) {
        super.onVersionFailed(version, error);
        this.promise.reject(error);
    }

    public final void onVersionReady(String version, int i, int j) {
        super.onVersionReady(version, i, j);
        this.promise.resolve(version);
    }
}
