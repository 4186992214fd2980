/*
 * Tests JSViewCoreManager's core loading against the stub server. The primary coreUpdateUrl is
 * tried first, then each backupCoreUpdateUrl in array order, until one serves the core or all of
 * them have failed. Listeners registered with registerCoreLoadingStateListener hear start and then
 * ready or fail for normal loads. Whole-loading listeners hear only the end, and they are the only
 * ones told about a silent load. Each test resets the process-wide singletons, sets its URLs
 * through JSViewApp config, calls loadCore or loadCoreSilence, and then polls until a listener has
 * heard an end.
 */
package com.pelravo.js_view_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.solvetra.jsview.JsView;
import com.solvetra.jsview.PluginManager;
import com.solvetra.jsview.loader.LoaderBinder;
import com.solvetra.jsview.loader.LoaderService;
import com.solvetra.jsview.loader.coreupdater.CoreUpdater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.CoreUpdateHandler;
import stubserver.LocalServer;

/** Core loading through the manager: update URL then its backups, what the listeners hear, silent loads. */
@RunWith(RobolectricTestRunner.class)
public class JSViewCoreManagerTest {
    /**
     * A path the stub answers with 404, used as an update URL that always fails; the requested
     * version is appended to it, as the request count for /no-core/1500 shows.
     */
    private static final String BAD = LocalServer.baseUrl() + "/no-core/";

    private Application app;
    /**
     * A fresh manager for each test, because setUp clears sInstance before calling getInstance.
     */
    private JSViewCoreManager manager;

    /** What a listener heard, in order. */
    static final class Heard implements JSViewCoreManager.CoreLoadingStateListener {
        /**
         * Entries take the form "start v", "fail v" or "ready v status"; progress is not recorded.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onCoreStartLoad(String version) {
            events.add("start " + version);
        }

        @Override
        public void onProgress(String version, int major, int minor, int totalLength, int downloadedLength, String source) {
        }

        @Override
        public void onCoreFail(String version, String reason) {
            events.add("fail " + version);
        }

        @Override
        public void onCoreReady(String version, int status, int suggest) {
            events.add("ready " + version + " " + status);
        }

        /**
         * True once ready or fail has been heard, which is the condition waitFor polls for.
         */
        boolean ended() {
            return events.stream().anyMatch(e -> e.startsWith("ready") || e.startsWith("fail"));
        }
    }

    /** The manager, the core updater and the core's ant library are one per process: each test starts as a new one. */
    @Before
    public void setUp() throws Exception {
        // Clearing both singletons makes the next getInstance build new ones, so no core, URL or
        // updater state from an earlier test carries over.
        for (Field field : new Field[]{JSViewCoreManager.class.getDeclaredField("sInstance"), CoreUpdater.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        if (PluginManager.instance.getHandlerHolder() != null) {
            PluginManager.instance.getHandlerHolder().setAntVersion(null);
        }
        app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        // Robolectric hands back LoaderService's binder for this action, so the manager can bind
        // the loader without a real service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName()),
                new ComponentName(app, LoaderService.class), LoaderBinder.getBinder(app));
        JsView.setExternalClassLoader(app.getClassLoader());
        manager = JSViewCoreManager.getInstance();
        // Installs the handler that serves cores under CoreUpdateHandler.PREFIX; each test sets
        // its own coreUpdateUrl afterwards.
        CoreUpdateHandler.install();
        // Every request under /no-core/, including /no-core/2/, is answered with 404 and an empty
        // body.
        LocalServer.handle("/no-core/", exchange -> LocalServer.reply(exchange, 404, null, new byte[0]));
        // The request log is emptied so that the counts asserted later cover only this test.
        LocalServer.clearReceived();
    }

    /**
     * Runs up to 200 rounds of 50 ms, about 10 seconds, and returns quietly on timeout, leaving
     * the assertions to report the failure.
     */
    private static void waitFor(Heard heard) throws InterruptedException {
        for (int i = 0; i < 200 && !heard.ended(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void loadTriesTheBackupsAfterTheUpdateUrlAndTellsStartThenReady() throws Exception {
        JSViewApp.getInstance().setConfig("coreUpdateUrl", BAD);
        // The backups are tried in array order: first the 404 one under /no-core/2/, then the stub
        // that serves the core.
        JSViewApp.getInstance().setConfig("backupCoreUpdateUrl", new String[]{BAD + "2/", LocalServer.baseUrl() + CoreUpdateHandler.PREFIX});
        Heard heard = new Heard();
        Heard whole = new Heard();
        manager.registerCoreLoadingStateListener(heard);
        manager.registerWholeCoreLoadingStateListener(whole);

        manager.loadCore(app, "1500");
        // The version is already marked as loading when loadCore returns, before any download has
        // finished.
        assertTrue(manager.isCoreLoading("1500"));
        waitFor(heard);

        // The normal listener hears start and then ready with status 3, while the whole-loading
        // listener hears only ready. Each failing URL was requested exactly once for version 1500.
        assertEquals(List.of("start 1500", "ready 1500 3"), heard.events);
        assertEquals(List.of("ready 1500 3"), whole.events);
        assertEquals(1, LocalServer.received("/no-core/1500").size());
        assertEquals(1, LocalServer.received("/no-core/2/1500").size());
        assertFalse(manager.isCoreLoading("1500"));
        assertTrue(manager.isCoreReady(app, "1500"));
        assertEquals("1500", manager.getLastCoreVersion());
    }

    @Test
    public void whenEveryUrlFailsListenersHearFailAndTheNextLoadStartsOver() throws Exception {
        JSViewApp.getInstance().setConfig("coreUpdateUrl", BAD);
        JSViewApp.getInstance().setConfig("backupCoreUpdateUrl", new String[]{BAD + "2/"});
        Heard heard = new Heard();
        manager.registerCoreLoadingStateListener(heard);

        manager.loadCore(app, "1501");
        waitFor(heard);

        assertEquals(List.of("start 1501", "fail 1501"), heard.events);
        // Once the primary and every backup have failed, mCoreUpdateUrl is left null and the
        // version is no longer marked as loading.
        assertNull(manager.mCoreUpdateUrl);
        assertFalse(manager.isCoreLoading("1501"));
    }

    @Test
    public void silentLoadIsHeardOnlyByTheWholeLoadingListeners() throws Exception {
        JSViewApp.getInstance().setConfig("coreUpdateUrl", LocalServer.baseUrl() + CoreUpdateHandler.PREFIX);
        // With no backups set, only the stub URL is tried.
        JSViewApp.getInstance().setConfig("backupCoreUpdateUrl", null);
        Heard heard = new Heard();
        Heard whole = new Heard();
        manager.registerCoreLoadingStateListener(heard);
        manager.registerWholeCoreLoadingStateListener(whole);

        // A silent load is told only to whole-loading listeners, so waitFor watches whole; heard
        // would never reach an end.
        manager.loadCoreSilence(app, "1502");
        waitFor(whole);

        assertEquals(List.of("ready 1502 3"), whole.events);
        assertFalse(heard.ended());
    }
}
