/*
 * Loads core 1200 from the class path and checks that a JsView on it keeps both built-in and added
 * JavaScript interfaces. The test sets a known ANDROID_ID and requests the SDK, and the ready
 * callback must report 1200. It then attaches a JsView, adds EchoBridge as jEcho and loads a page.
 * Finally it calls jDeviceInfo and jEcho through the newest core in JsViewCore.views().
 */
package com.solvetra.jsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.solvetra.jsview.core.JsViewCore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JsViewLocalCoreTest {

    /**
     * The bridge method resolves the JsPromise it is handed; callJavascriptInterface returns that
     * promise's result as a PromiseResult.
     */
    public static final class EchoBridge {
        @JavascriptInterface
        public void echo(String text, JsPromise promise) {
            promise.resolve("echo:" + text);
        }
    }

    @Test
    public void localCoreLoadsAViewThatKeepsTheJsInterfaces() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A known ANDROID_ID, so jDeviceInfo.getAndroidId has an answer to compare.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "00aa11bb22cc33dd");
        // One-element arrays let the callbacks, which may only capture effectively final locals,
        // hand values back.
        String[] ready = new String[1];
        JsView.setLocalAuthorityData("[]");
        // The host's route to a core on the class path: no dex dir.
        JsView.specificJsViewCoreInfo("1200", null, null, null, null, null);
        JsView.requestSdk(activity, "1200", 0, new JsView.JsViewReadyCallback() {
            @Override
            public void onVersionReady(String ver, int status, int flags) {
                ready[0] = ver;
            }
        });
        // The ready callback runs through the main looper, so the looper is idled before the
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals("1200", ready[0]);

        JsView view = new JsView(activity, "1200", null);
        activity.setContentView(view);
        view.addJavascriptInterface(new EchoBridge(), "jEcho");
        String[] loaded = new String[1];
        view.loadUrl("http://127.0.0.1/app/index.html", () -> loaded[0] = "done");
        ShadowLooper.idleMainLooper();

        List<JsViewCore> cores = JsViewCore.views();
        JsViewCore core = cores.get(cores.size() - 1);
        assertEquals("done", loaded[0]);
        assertEquals("00aa11bb22cc33dd", core.callJavascriptInterface("jDeviceInfo", "getAndroidId"));
        // The echo call returns a PromiseResult that is already resolved with the bridge's value.
        JsViewCore.PromiseResult echo = (JsViewCore.PromiseResult) core.callJavascriptInterface("jEcho", "echo", "hi");
        assertTrue(echo.isResolved());
        assertEquals("echo:hi", echo.getValue());
        assertNotNull(core.getAuthorityStatus());
    }
}
