/*
 * Drives the offline download path the way another process would: SyncJSLocalizationUtil binds to
 * JSLocalizationService, and every report comes back to a Recorder callback. setUp starts the
 * local HTTP server and serves the mini app package under a host name. It points the core update
 * URL at a local handler and maps both bindService intents to services that Robolectric builds in
 * this process, so the util's calls are answered with no real system. Each test reads the reports
 * one at a time through Recorder.next, which pumps the main looper until a new event arrives, and
 * unbind drops the util's binding after every test.
 */
package com.pelravo.js_view_app.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.pelravo.chmarket.SubPageActivity1;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.services.JSLocalizationService;
import com.pelravo.js_view_app.util.NetworkHelper;
import com.solvetra.jsview.JsView;
import com.solvetra.jsview.core.JsViewCore;
import com.solvetra.jsview.loader.LoaderService;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.CoreUpdateHandler;
import stubserver.LocalServer;
import stubserver.MiniAppPackageHandler;

/**
 * The offline job as another process asks for it: SyncJSLocalizationUtil bound to JSLocalizationService.
 * A sandbox of its own (any instrumentedPackages set makes one): the sub page runs in a process of
 * its own, and a core that an earlier test loaded into the shared sandbox would refuse it a second one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "stats")
public class OfflineMiniAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SyncJSLocalizationUtil util = SyncJSLocalizationUtil.INSTANCE;

    /** What the service reported, in order. */
    static final class Recorder extends ILocalizationCallback.Stub {
        /**
         * One word per callback, in arrival order ("result", "downloaded", "nothing" or "error
         * <code>"); next() indexes into this list by the size it saw before waiting.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Holds the params of the last onResult or onJSDownloaded; onJSNothingToUpdate and
         * onException leave it as it was.
         */
        MiniAppParams params;

        @Override
        public void onResult(MiniAppParams miniAppParams) {
            params = miniAppParams;
            events.add("result");
        }

        @Override
        public void onJSDownloaded(MiniAppParams miniAppParams) {
            params = miniAppParams;
            events.add("downloaded");
        }

        @Override
        public void onJSNothingToUpdate() {
            events.add("nothing");
        }

        @Override
        public void onException(int code, String msg) {
            // The code is folded into the event text, so tests compare against "error " plus a
            // JSLocalizationUtil constant.
            events.add("error " + code);
        }

        /** Lets the main looper run until the next report. */
        String next() throws InterruptedException {
            // The size is taken before waiting, so the call returns the first report made after it
            // and never an older one; two calls in a row return two different events.
            int seen = events.size();
            // At most 300 rounds of idling plus 50 ms of real sleep, about 15 s; the sleep gives
            // callbacks from background threads time to post to the looper.
            for (int i = 0; i < 300 && events.size() == seen; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Returns "none" on timeout, so a failing assertEquals shows that nothing was reported
            // instead of throwing an index error.
            return events.size() == seen ? "none" : events.get(seen);
        }
    }

    @Before
    public void setUp() throws Exception {
        LocalServer.start();
        // The request log is emptied here, so the .zip count in the first test sees only this
        // test's requests.
        LocalServer.clearReceived();
        MiniAppPackageHandler.register(new File("stubs/miniapp"), "cdn.example");
        // The application gets a native library directory under its data directory before any core
        // is loaded.
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        // coreUpdateUrl becomes the URL that CoreUpdateHandler.install returns, so core updates
        // are fetched from the local server.
        JSViewApp.getInstance().setConfig("coreUpdateUrl", CoreUpdateHandler.install());
        JsView.setExternalClassLoader(app.getClassLoader());
        // The loader is bound by action and package, so it is mapped by intent. The localization
        // service below is bound by explicit component, so it is mapped by ComponentName instead.
        Intent loader = new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(loader,
                new ComponentName(app, LoaderService.class), service(LoaderService.class, loader));
        Intent localization = new Intent(app, JSLocalizationService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(localization.getComponent(),
                service(JSLocalizationService.class, localization));
    }

    /**
     * Builds and creates the service under Robolectric and returns the binder from its onBind, so
     * bindService hands out an in-process binder of that very service.
     */
    private static IBinder service(Class<? extends android.app.Service> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }

    @After
    public void unbind() {
        util.release(app);
    }

    /**
     * The URL is always the demo package; only the app name varies, and that is how the "other"
     * case fails the name check against the same package.
     */
    private static MiniAppParams demo(String appName) {
        MiniAppParams params = new MiniAppParams();
        params.setAppName(appName);
        params.setUrl(MiniAppPackageHandler.appUrl("demo"));
        return params;
    }

    private Recorder download(String appName) {
        Recorder recorder = new Recorder();
        util.doDownloadJS(app, demo(appName), recorder);
        return recorder;
    }

    @Test
    public void downloadedOnceThenAnsweredFromTheLocalCopy() throws Exception {
        Recorder first = download("demo");
        assertEquals("downloaded", first.next());
        String url = first.params.getUrl();
        // The reported URL is the local copy: a file: URL ending in /dist/index.js that points at
        // an existing file.
        assertTrue(url, url.startsWith("file:") && url.endsWith("/dist/index.js"));
        assertTrue(new File(Uri.parse(url).getPath()).isFile());
        assertEquals("demo", first.params.getAppName());

        // A second request for the same app reports nothing to update instead of downloading
        // again.
        assertEquals("nothing", download("demo").next());

        Recorder last = new Recorder();
        util.getLastLocalizationParams(app, "demo", last);
        assertEquals("result", last.next());
        assertEquals(url, last.params.getUrl());
        // Exactly one .zip request across both downloads shows that the second request and the
        // lookup were answered locally.
        assertEquals(1, LocalServer.received(MiniAppPackageHandler.PREFIX + "demo/").stream()
                .filter(request -> request.uri.endsWith(".zip")).count());
    }

    @Test
    public void downloadedCopyOpensInANewTab() throws Exception {
        Recorder recorder = download("demo");
        assertEquals("downloaded", recorder.next());
        String url = recorder.params.getUrl();

        // As the app's controller opens a mini app in a new tab: the params as the intent's extras.
        Robolectric.buildActivity(SubPageActivity1.class, new Intent().putExtras(recorder.params.toBundle())).setup();
        String loaded = null;
        // Polls up to 200 times at 50 ms, about 10 s, and takes the last core in
        // JsViewCore.views() as the one the new tab created.
        for (int i = 0; i < 200 && !url.equals(loaded); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            List<JsViewCore> cores = JsViewCore.views();
            loaded = cores.isEmpty() ? null : cores.get(cores.size() - 1).getLoadedUrl();
        }
        assertEquals(url, loaded);
    }

    @Test
    public void clearedCopyIsGone() throws Exception {
        assertEquals("downloaded", download("demo").next());
        // After clearLocalVersion, the lookup for the same app reports ERROR_CODE_CACHE_EMPTY
        // instead of the old params.
        util.clearLocalVersion(app, "demo");
        Recorder last = new Recorder();
        util.getLastLocalizationParams(app, "demo", last);
        assertEquals("error " + JSLocalizationUtil.ERROR_CODE_CACHE_EMPTY, last.next());
    }

    @Test
    public void downloadRefusedForAnotherAppOrOffline() throws Exception {
        // The name "other" with the demo package's URL is refused with ERROR_CODE_FAIL_APP_NAME.
        assertEquals("error " + JSLocalizationUtil.ERROR_CODE_FAIL_APP_NAME, download("other").next());

        // The network helper is one per process: a fresh one asks the system, not an earlier test's receiver.
        Field instance = NetworkHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Setting the static sInstance to null makes NetworkHelper build a new instance on next
        // use.
        instance.set(null, null);
        // With no active network, the download is refused with ERROR_CODE_NETWORK_DISCONNECT
        // before any request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("error " + JSLocalizationUtil.ERROR_CODE_NETWORK_DISCONNECT, download("demo").next());
    }
}
