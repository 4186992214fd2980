/*
 * Checks CoreManager.fetchRemoteCore end to end against CoreUpdateHandler: it fetches the config
 * for version 1200_test, downloads the core and V8 zips, unpacks them under
 * dataDir/jsview-coreupdater, and returns a Bundle of paths. The Bundle's keys are the strings "0"
 * to "9": "0" holds the version, "8" holds 8, and "2", "4", "6" and "9" hold the dex, JS,
 * forge-library and V8 dirs. The request log must show each of the three URLs fetched exactly
 * once.
 */
package com.solvetra.jsview.loader.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CoreUpdateHandler;
import stubserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CoreManagerTest {

    @Test
    public void remoteCoreIsDownloadedUnzippedAndItsDirsAnswered() throws Exception {
        String updateUrl = CoreUpdateHandler.install();
        LocalServer.clearReceived();
        Context context = RuntimeEnvironment.getApplication();
        // An installed app always has a native library dir; Robolectric leaves it unset.
        context.getApplicationInfo().nativeLibraryDir = context.getApplicationInfo().dataDir + "/lib";

        // The device info JSON names x86 as the CPU ABI.
        Bundle info = CoreManager.fetchRemoteCore(context, "1200_test", context.getPackageName(), updateUrl,
                "{\"cpuAbi\":\"x86\"}", null);

        assertNotNull(info);
        assertEquals("1200_test", info.getString("0"));
        assertEquals(8, info.getInt("8"));
        String dexDir = info.getString("2");
        assertTrue(dexDir, dexDir.startsWith(context.getApplicationInfo().dataDir + "/jsview-coreupdater/1200_test/"));
        // The unpacked dex must match, byte for byte, the file under stubs/coreupdate that the
        // server zips and serves.
        assertEquals(new String(Files.readAllBytes(new File("stubs/coreupdate/core/dex/jsviewcore.dex").toPath())),
                new String(Files.readAllBytes(new File(dexDir, "jsviewcore.dex").toPath())));
        assertTrue(new File(info.getString("4"), "jsviewcore.js").isFile());
        assertTrue(new File(info.getString("6"), "libforge.1.so").isFile());
        assertTrue(new File(info.getString("9"), "libv8.8.so").isFile());
        // One request each, for the config, the core zip and the V8 zip, so nothing was fetched
        // twice.
        assertEquals(1, LocalServer.received(CoreUpdateHandler.PREFIX + "1200_test").size());
        assertEquals(1, LocalServer.received(CoreUpdateHandler.PREFIX + "files/core.zip").size());
        assertEquals(1, LocalServer.received(CoreUpdateHandler.PREFIX + "files/v8.zip").size());
    }
}
