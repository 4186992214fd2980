/*
 * Adapts a JsView screenshot callback to the plugin's callback, passing both int arguments and the
 * IntBuffer on unchanged.
 */
package app.jsview.callbacks;

import com.solvetra.jsview.JsView;
import com.solvetra.pluginbase.PluginBaseInterface;

import java.nio.IntBuffer;

public final class ScreenShotForwarder implements JsView.ScreenShotCallback {
    public final PluginBaseInterface.ScreenShotCallback callback;

    public ScreenShotForwarder(PluginBaseInterface.ScreenShotCallback screenShotCallback) {
        this.callback = screenShotCallback;
    }

    @Override
    public final void onScreenShotDone(int i, int i2, IntBuffer intBuffer) {
        PluginBaseInterface.ScreenShotCallback screenShotCallback = this.callback;
        // A null plugin callback causes the screenshot result to be dropped without error.
        if (screenShotCallback != null) {
            screenShotCallback.onScreenShotDone(i, i2, intBuffer);
        }
    }
}
