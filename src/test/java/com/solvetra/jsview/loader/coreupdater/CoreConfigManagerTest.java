/*
 * Checks that CoreConfigManager.downloadRemoteConfig refuses a core zip whose md5 doesn't match
 * its config, and leaves nothing behind. A /bad-md5/ handler serves CoreUpdateHandler's normal
 * config, with only the core's md5 changed. The manager then fetches version 1300 into a store dir
 * under files and a download dir under cache. Afterwards the result must be -1006, the
 * VersionEntry must have no dex dir, and neither the store dir nor the downloaded zip may exist.
 */
package com.solvetra.jsview.loader.coreupdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solvetra.utils.NetConfig;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CoreUpdateHandler;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CoreConfigManagerTest {

    @Test
    public void tarballWithWrongMd5IsRefusedAndNotUnzipped() throws Exception {
        CoreUpdateHandler.install();
        // A server whose config names the real zips with a wrong md5 for the core.
        LocalServer.handle("/bad-md5/", exchange -> {
            // The version is the path after /bad-md5/, and the Host header lets the config name
            // zip URLs on this same server.
            String version = exchange.getRequestURI().getPath().substring("/bad-md5/".length());
            JSONObject config = CoreUpdateHandler.configJson(exchange.getRequestHeaders().getFirst("Host"), version);
            try {
                config.getJSONObject("data").getJSONObject("core").put("md5", "0123456789abcdef0123456789abcdef");
            } catch (JSONException e) {
                // The handler may only throw IOException, so the JSON error is wrapped in one.
                throw new IOException(e);
            }
            LocalServer.replyJson(exchange, 200, config.toString());
        });
        Context context = RuntimeEnvironment.getApplication();
        String store = context.getFilesDir() + "/store/";
        String download = context.getCacheDir() + "/download/";
        CoreConfigManager manager = new CoreConfigManager(context, store, download, null);
        VersionEntry out = new VersionEntry();

        int ret = manager.downloadRemoteConfig(LocalServer.baseUrl() + "/bad-md5/", new NetConfig(), "1300",
                out, null);

        // The return code the test expects for the refused zip.
        assertEquals(-1006, ret);
        assertNull(out.dexDir);
        assertFalse(new File(store + "1300").exists());
        // The download file name joins version, md5 and core; the missing file shows the refused
        // zip was deleted.
        assertFalse(new File(download + "1300-0123456789abcdef0123456789abcdef-core.zip").exists());
    }
}
