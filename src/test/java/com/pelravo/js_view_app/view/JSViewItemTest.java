/*
 * A JSViewItem whose load is not finished within 40 seconds switches to the first backup address
 * from the BACKUPLIST config. The new address shows up both in the item's current params and in
 * the URL the core loads.
 */
package com.pelravo.js_view_app.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelravo.js_view_app.MiniAppRun;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;

/** A mini app's load in its JSViewItem: the load timeout and the backup address. */
@RunWith(RobolectricTestRunner.class)
public class JSViewItemTest {

    @Test
    public void aLoadNotDoneIn40SecondsSwitchesToTheBackupAddress() throws Exception {
        String backup = LocalServer.baseUrl() + "/miniapp/backup/index.js";
        // The BACKUPLIST value is a JSON array of objects with a "url" field; here it holds one
        // entry on the local server.
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl(), "BACKUPLIST", "[{\"url\":\"" + backup + "\"}]");
        // Before the timeout, the item still holds the primary URL.
        assertEquals(MiniAppRun.appUrl(), run.top().getMiniApp().getParams().getUrl());

        // Robolectric's clock (background sleeps advance it too).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // await polls until the core has loaded the backup URL, since the switch completes
        // asynchronously.
        run.await(() -> backup.equals(MiniAppRun.core().getLoadedUrl()));
        assertEquals(backup, run.top().getCurrentParams().getUrl());
    }
}
