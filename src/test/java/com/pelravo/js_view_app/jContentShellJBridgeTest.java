/*
 * Drives jContentShellJBridge from a started mini app. It makes a legacy device info call, then
 * installs an APK through a content URI, then sends the package-added broadcast that the bridge
 * turns into a call of the registered JS listener. The listener is set before install, so the
 * later event has a function to call.
 */
package com.pelravo.js_view_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** jContentShellJBridge: the legacy info calls, an APK install and the install event the mini app hears. */
@RunWith(RobolectricTestRunner.class)
public class jContentShellJBridgeTest {

    @Test
    public void installsADownloadedApkAndTellsTheMiniAppWhenItIsInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());
        assertEquals(Build.MODEL, new JSONObject((String) run.js("jContentShellJBridge", "getDeviceInfo")).getString("MODEL"));
        // As jDownloadManager leaves it.
        File apk = new File(app.getCacheDir(), "jsv_download_version/store.apk");
        Files.write(apk.toPath(), new byte[] {'P', 'K'});

        run.js("jContentShellJBridge", "setAppInstallingMsgListener", "onInstall");
        // The path is passed without its .apk suffix.
        run.js("jContentShellJBridge", "install", apk.getPath().replace(".apk", ""), "com.example.store");
        // The install shows up as a started VIEW activity carrying the APK's MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI's authority is the app's provider authority, not a file path.
        assertEquals("qcode.com.pelravo.chmarket.fileprovider", install.getData().getAuthority());

        // Robolectric delivers this broadcast to registered receivers, as the system would after
        // the install.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.store")));
        run.await(() -> MiniAppRun.core().getEvaluatedScripts().stream().anyMatch(js -> js.startsWith("onInstall(")));
        String js = MiniAppRun.core().getEvaluatedScripts().stream().filter(s -> s.startsWith("onInstall(")).findFirst().get();
        // The script has the form onInstall('<json>'), so the prefix and the two closing
        // characters ') are cut off to leave the JSON.
        JSONObject event = new JSONObject(js.substring("onInstall('".length(), js.length() - 2));
        assertEquals("install", event.getString("action"));
        assertEquals("com.example.store", event.getString("packageName"));
        // The installed APK is removed.
        assertFalse(apk.exists());
    }
}
