/*
 * Serves one APK from the local server's version handler and has the mini app download it twice
 * through jDownloadManager, once with its true MD5 and once with a wrong one. It then reads each
 * item's status and file through getItemAllInfo. Items are looked up by their name without the
 * .apk suffix given at start.
 */
package com.pelravo.js_view_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;
import stubserver.VersionHandler;

/** jDownloadManager: APKs from the local server, each checked against the MD5 the mini app gives. */
@RunWith(RobolectricTestRunner.class)
public class jDownloadManagerTest {

    /**
     * Answers the first entry with the given name, or null, in which case status throws
     * NullPointerException.
     */
    private static JSONObject item(JSONArray all, String name) throws Exception {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("name").equals(name)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String status(MiniAppRun run, String name) throws Exception {
        return item(new JSONArray((String) run.js("jDownloadManager", "getItemAllInfo")), name).getString("status");
    }

    @Test
    public void downloadsAnApkWhoseMd5MatchesAndRefusesAWrongOne() throws Exception {
        byte[] apk = VersionHandler.placeholderApk(7);
        VersionHandler.install();
        VersionHandler.offer(new VersionHandler.Release(7, "1.7", "", 1, apk));
        // Signum 1 keeps the digest non-negative, and %032x pads it to 32 hex digits when it
        // starts with zero bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        MiniAppRun run = MiniAppRun.start(MiniAppRun.appUrl());
        String url = LocalServer.baseUrl() + VersionHandler.APK_PATH;

        run.js("jDownloadManager", "startDownloadMd5", url, "good.apk", md5);
        run.js("jDownloadManager", "startDownloadMd5", url, "bad.apk", "00000000000000000000000000000000");
        // BooleanSupplier cannot throw checked exceptions, so failures are rethrown unchecked; the
        // wait ends when neither item is idle or running.
        run.await(() -> {
            try {
                return !status(run, "good").matches("idle|running") && !status(run, "bad").matches("idle|running");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });

        assertEquals("finished", status(run, "good"));
        JSONObject good = item(new JSONArray((String) run.js("jDownloadManager", "getItemAllInfo")), "good");
        // The downloaded file must match the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(good.getString("path")).toPath()));
        assertEquals("error", status(run, "bad"));
    }
}
