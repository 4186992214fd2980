/*
 * fetchUpdate reads jsv-info.json from the mini app's folder, or uses a copy passed in, and checks
 * that its AppName matches. When the index already holds that version ready on disk, it only marks
 * it current. Otherwise it downloads and unpacks the zip into staging while a second thread
 * fetches the needed core, waits for that thread, then commits and marks the version current. On
 * any failure the staging folder is deleted and the exception goes to the caller.
 */
package com.pelravo.js_view_app.localization;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.http.HttpConnection;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;
import com.solvetra.jsview.DeferredCall2;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

/**
 * The package server side of the offline mini apps: jsv-info.json lies next to the mini app's URL
 * and its "version" object names the app (AppName) and, in the keys of a jsv config, the package
 * (dist_version, dist_url relative to that folder or absolute) and the core it needs
 * (COREVERSIONRANGE). The package is a zip with app.cfg at its root.
 */
public final class OfflinePackageFetcher {
    private static final String TAG = "JsLocalization";

    private OfflinePackageFetcher() {
    }

    /** The folder of a URL, without query, fragment and trailing slash. */
    public static String parentUrl(String url) {
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String path = url.substring(0, end);
        int slash = path.lastIndexOf('/');
        int scheme = path.indexOf("://");
        if (slash < 0 || (scheme >= 0 && slash < scheme + 3)) {
            return path;
        }
        return path.substring(0, slash);
    }

    /**
     * Runs on the localization worker with the app's lock held. A version the index already has
     * ready becomes the current one and nothing downloads; else the package is unpacked into
     * staging while the core it needs downloads on its own thread, then committed as current.
     */
    public static Pair<DownloadResult, CacheEntry> fetchUpdate(
            Context context, JsLocalizationRepo repo, MiniAppParams miniAppParams, String cachedInfo)
            throws RealAppNameException, Exception {
        String base = parentUrl(miniAppParams.getUrl());
        // A non-null cachedInfo skips the network request, which saves a fetch when the text has
        // already been read.
        String info = cachedInfo;
        if (info == null) {
            Log.i(TAG, "fetch " + base + "/jsv-info.json");
            info = JSViewHttpRequester.getText(base + "/jsv-info.json");
        }
        JSONObject versionInfo = new JSONObject(info).getJSONObject("version");
        String realAppName = versionInfo.getString("AppName");
        if (!realAppName.equals(miniAppParams.getAppName())) {
            // The exception carries the real name, so the caller can retry under it; nothing is
            // downloaded in this case.
            throw new RealAppNameException(realAppName);
        }
        MiniAppParams remote = new MiniAppParams();
        MiniAppParams.parseJsvConfig(remote, versionInfo);
        String version = remote.getDistVersion();
        String distUrl = remote.getDistUrl();
        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(distUrl)) {
            throw new IOException("jsv-info.json names no package");
        }

        CacheEntry local = repo.index.getEntry(version);
        // The index entry and the app.cfg on disk must both agree, so a version whose folder is
        // gone is downloaded again.
        if (local != null && local.ready && repo.isVersionReady(version)) {
            if (!version.equals(repo.index.currentVersion)) {
                repo.markUsed(version);
            }
            return new Pair<>(DownloadResult.NOTHING_TO_UPDATE, local);
        }

        String core = remote.getCoreVersionRange();
        VolatileStringHolder coreError = new VolatileStringHolder();
        // The core download runs alongside the package download; any message it leaves in
        // coreError marks failure.
        Thread coreWorker = new Thread(new DeferredCall2(core, context, coreError), "js-localization-core");
        coreWorker.start();

        String archiveUrl = Uri.parse(distUrl).getScheme() != null ? distUrl : base + "/" + distUrl;
        File staging = repo.createStagingDir();
        try {
            Log.i(TAG, "install download " + archiveUrl + " ver=" + version);
            HttpConnection connection = JSViewHttpRequester.getHttpConnection(archiveUrl);
            try {
                // Only 2xx responses are unpacked; any other code fails the install before staging
                // is touched.
                if (connection.getResponseCode() < 200 || connection.getResponseCode() >= 300) {
                    throw new IOException("Response code :" + connection.getResponseCode());
                }
                try (ZipInputStream zin = new ZipInputStream(connection.getInputStream())) {
                    LocalizationArchive.extractZip(staging, zin);
                }
            } finally {
                // The connection is closed whether or not unpacking succeeded.
                connection.disconnect();
            }
            // Checked before waiting for the core, so a bad package fails without waiting for the
            // core download.
            if (!new File(staging, "app.cfg").isFile()) {
                throw new IOException("package has no app.cfg");
            }
            // Waits for the core thread so that the package is committed only after its core
            // download has finished.
            coreWorker.join();
            if (coreError.value != null) {
                throw new IOException("core " + core + ": " + coreError.value);
            }
            CacheEntry entry = repo.commitStaging(version, core);
            repo.markUsed(version);
            return new Pair<>(DownloadResult.DOWNLOADED, entry);
        } catch (Exception e) {
            // Removes a partial install; after a successful commit the staging folder is already
            // gone, so this does nothing.
            JsLocalizationRepo.deleteRecursively(staging);
            throw e;
        }
    }
}
