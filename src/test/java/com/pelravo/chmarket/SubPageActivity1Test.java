/*
 * Launches SubPageActivity1 under Robolectric with a mini-app address in each form it accepts: a
 * plain http URL extra, jsvappid, a jsvhttp VIEW intent and jsvconfig. Each test then checks which
 * URL was loaded into the JsViewCore found in the activity's view tree. setUp clears the
 * per-process singletons and points core updates, app-id discovery and the /cfg/ config path at
 * the local stub server, so every test starts from the same state. Parsing and core loading finish
 * asynchronously, so the helpers poll the main looper until a core has a loaded URL or a dialog
 * appears. The failing cases expect the retry/quit popup, and the offline case expects the network
 * popup, followed by a load once connectivity returns.
 */
package com.pelravo.chmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.extension.parser.AppIdParser;
import com.pelravo.js_view_app.util.NetworkHelper;
import com.pelravo.js_view_app.view.PopupDialog;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.PluginManager;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.loader.LoaderBinder;
import com.solvetra.jsview.loader.LoaderService;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.AppIdDiscoveryHandler;
import stubserver.CoreUpdateHandler;
import stubserver.LocalServer;

/** The new tab opened with a mini-app URL in each form the parsers take, a bad one, and offline. */
@RunWith(RobolectricTestRunner.class)
public class SubPageActivity1Test {
    /**
     * Base URL of the local stub server; every URL in these tests points at it.
     */
    private static final String HOST = LocalServer.baseUrl();
    /**
     * The mini-app script URL that every successful launch is expected to load, with or without a
     * query appended.
     */
    private static final String PAGE = HOST + "/miniapp/demo/index.js";

    /** What a new process of the app starts from: no core loaded, the network helper not listening. */
    @Before
    public void setUp() throws Exception {
        // Both singletons are cleared by reflection so that their getInstance builds new ones;
        // otherwise a core or a listener left by an earlier test would carry over into this one.
        Field manager = JSViewCoreManager.class.getDeclaredField("sInstance");
        Field network = NetworkHelper.class.getDeclaredField("sInstance");
        for (Field field : new Field[]{manager, network}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        // The handler holder can be null before any core has been loaded; when it exists, its ant
        // version is reset so no test inherits one set by an earlier test.
        if (PluginManager.instance.getHandlerHolder() != null) {
            PluginManager.instance.getHandlerHolder().setAntVersion(null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Places the native library directory under the app's data directory, so every run uses
        // the same path.
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        // Robolectric answers a bindService for the enable_jsview action with LoaderService's
        // component and the binder from LoaderBinder.getBinder, so the loader service can be
        // reached without a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName()),
                new ComponentName(app, LoaderService.class), LoaderBinder.getBinder(app));
        JsView.setExternalClassLoader(app.getClassLoader());
        // The URL returned by CoreUpdateHandler.install becomes the coreUpdateUrl config, so core
        // downloads go to the stub handler.
        JSViewApp.getInstance().setConfig("coreUpdateUrl", CoreUpdateHandler.install());
        AppIdDiscoveryHandler.install();
        // demo.app resolves to PAGE with lang=en, which is why every jsvappid launch below expects
        // PAGE?lang=en.
        AppIdDiscoveryHandler.register("demo.app", PAGE + "?lang=en");
        AppIdParser.setAppIdUri(HOST + AppIdDiscoveryHandler.PATH + "?category=lightapp&subtype=latestInfo");
        // Every config fetched under /cfg/ names the page relative to the config's own location:
        // ../miniapp/demo/index.js, read from /cfg/demo.json, resolves to PAGE.
        LocalServer.handle("/cfg/", exchange -> LocalServer.replyJson(exchange, 200, "{\"url\":\"../miniapp/demo/index.js\"}"));
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so its onCreate has
     * already begun handling the intent when this returns.
     */
    private static Activity launch(Intent intent) {
        return Robolectric.buildActivity(SubPageActivity1.class, intent).setup().get();
    }

    /**
     * The URL extra carries the address in this form; the other launch forms build their own
     * Intent.
     */
    private static Activity launch(String url) {
        return launch(new Intent().putExtra("URL", url));
    }

    /**
     * Searches the view tree depth-first for the first JsViewCore and returns null when none has
     * been added yet, which the failure tests rely on.
     */
    private static JsViewCore core(View view) {
        if (view instanceof JsViewCore) {
            return (JsViewCore) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                JsViewCore core = core(((ViewGroup) view).getChildAt(i));
                if (core != null) {
                    return core;
                }
            }
        }
        return null;
    }

    /** The URL the activity's mini app was loaded from into the core, once it is. */
    private static String loadedUrl(Activity activity) throws InterruptedException {
        // Runs up to 200 rounds of 50 ms, about 10 seconds. Each round runs the queued main-thread
        // work, then checks for a core with a URL; null means the time ran out.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            JsViewCore core = core(activity.getWindow().getDecorView());
            if (core != null && core.getLoadedUrl() != null) {
                return core.getLoadedUrl();
            }
            // The sleep gives the stub server and loader threads time to make progress between
            // idles.
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Uses the same polling as loadedUrl, for up to about 5 seconds, until Robolectric has
     * recorded a dialog; returns null if none appeared.
     */
    private static Dialog dialog() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Throws if the id does not match a TextView in that dialog.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void loadsTheMiniAppOfEachUrlFormIntoTheCore() throws Exception {
        // COREVERSIONRANGE is removed from the query, while lang=en stays on the loaded URL.
        assertEquals(PAGE + "?lang=en", loadedUrl(launch(PAGE + "?COREVERSIONRANGE=1021239&lang=en")));
        assertEquals(PAGE + "?lang=en", loadedUrl(launch("jsvappid://demo.app")));
        // A VIEW intent whose data uses the jsvhttp scheme is expected to load the same page over
        // plain http.
        assertEquals(PAGE, loadedUrl(launch(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE.replace("http:", "jsvhttp:"))))));
        assertEquals(PAGE + "?x=1", loadedUrl(launch("jsvconfig://http/127.0.0.1:" + LocalServer.port() + "/cfg/demo.json?x=1")));
        // A DEBUG extra that is not a string leaves debug off.
        assertEquals(PAGE, loadedUrl(launch(new Intent().putExtra("URL", PAGE).putExtra("DEBUG", 1))));
    }

    @Test
    public void aLoadedMiniAppsParamsAreCachedAndLoadedWhenItsUrlLaterFails() throws Exception {
        Activity first = launch("jsvappid://demo.app");
        assertEquals(PAGE + "?lang=en", loadedUrl(first));
        // The mini app's JS tells the page is loaded.
        core(first.getWindow().getDecorView()).callJavascriptInterface("jJsvRuntimeBridge", "notifyPageLoadDone");
        ShadowLooper.idleMainLooper();
        // With discovery cleared, the second launch cannot resolve demo.app from the server. It is
        // expected to load the same URL from the params cached when page-load was notified, with
        // no error popup.
        AppIdDiscoveryHandler.clear();

        Activity second = launch("jsvappid://demo.app");
        assertEquals(PAGE + "?lang=en", loadedUrl(second));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aUrlThatDoesNotResolveEndsInTheRetryQuitPopup() throws Exception {
        // unknown.app was never registered with the discovery stub, so it does not resolve.
        Activity activity = launch("jsvappid://unknown.app");

        Dialog dialog = dialog();
        assertTrue(dialog instanceof PopupDialog);
        assertEquals("重试", text(dialog, R.id.btn_left));
        assertEquals("退出", text(dialog, R.id.btn_right));
        // No core is added to the view tree when the address does not resolve.
        assertNull(core(activity.getWindow().getDecorView()));
    }

    @Test
    public void offlineShowsTheNetworkPopupAndLoadsOnceConnected() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the connection can be restored later in the test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the activity is expected to show the network popup instead of
        // loading.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity activity = launch(PAGE);

        Dialog dialog = dialog();
        assertEquals("网络错误", text(dialog, R.id.dialog_title));
        // Only the beginning of the content is checked against jsv_net_disconnect; anything after
        // it may vary.
        assertTrue(text(dialog, R.id.dialog_content).startsWith(activity.getString(R.string.jsv_net_disconnect)));
        assertNull(core(activity.getWindow().getDecorView()));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network info is not enough on its own; the test expects this
        // CONNECTIVITY_ACTION broadcast to bring about the load of PAGE.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(PAGE, loadedUrl(activity));
    }
}
