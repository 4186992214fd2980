/*
 * Checks that JsView.preDownloadSdk gets core 1400 through the bound loader service and links it
 * into the app's local core cache. The test gives the application a native library dir and maps
 * the loader's bind intent to LoaderService's binder. It then points core updates at
 * CoreUpdateHandler and polls until one of the callbacks fires. After that, LocalCoreDirs must
 * report the revision and hold the dex, JS and V8 files.
 */
package com.solvetra.jsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.solvetra.jsview.common_tools.LocalCoreDirs;
import com.solvetra.jsview.loader.LoaderBinder;
import com.solvetra.jsview.loader.LoaderService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.CoreUpdateHandler;

@RunWith(RobolectricTestRunner.class)
public class RemoteCoreSyncTest {

    @Test
    public void coreFromTheLoaderServiceIsLinkedIntoTheLocalCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric leaves nativeLibraryDir unset; a path under dataDir gives the core's native
        // libraries somewhere to go.
        app.getApplicationInfo().nativeLibraryDir = app.getApplicationInfo().dataDir + "/lib";
        // The intent CoreSyncer binds with: the loader action in the app's own package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("qcode.service.enable_jsview").setPackage(app.getPackageName()),
                new ComponentName(app, LoaderService.class), LoaderBinder.getBinder(app));
        // CoreUpdateHandler.install returns the update URL, which becomes the core-update URL.
        JsView.changeCoreUpdateUrl(CoreUpdateHandler.install());
        String[] ready = new String[1];

        JsView.preDownloadSdk(app, "1400", new JsView.JsViewReadyCallback() {
            @Override
            public void onVersionReady(String ver, int status, int flags) {
                ready[0] = ver;
            }

            @Override
            public void onVersionFailed(String ver, String reason) {
                // A failure ends the wait too and puts its reason into the value the assertion
                // prints.
                ready[0] = "failed " + reason;
            }
        });
        // Polls up to 100 times at 100 ms, about 10 seconds.
        for (int i = 0; i < 100 && ready[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals("1400", ready[0]);
        // hasRevision confirms the revision is complete in the cache, and the files below confirm
        // each linked dir.
        assertTrue(LocalCoreDirs.hasRevision(app, "1400"));
        LocalCoreDirs dirs = new LocalCoreDirs(app, "1400");
        assertTrue(new File(dirs.getDexDir(), "jsviewcore.dex").isFile());
        assertTrue(new File(dirs.getJsDir(), "jsviewcore.js").isFile());
        assertTrue(new File(dirs.getV8LibsDir(), "libv8.8.so").isFile());
    }
}
