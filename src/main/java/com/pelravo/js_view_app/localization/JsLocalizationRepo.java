/*
 * Keeps one mini app's installed package versions and the manifest that lists them. An install
 * calls createStagingDir, fills that folder, then calls commitStaging, which moves it under
 * versions/, records the version with the next seq, evicts old versions and persists the index.
 * markUsed picks the current version. The in-memory index is the record; disk folders not listed
 * in it are not seen.
 */
package com.pelravo.js_view_app.localization;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * The local packages of one mini app: files/jsLocalization/<app>/ holds index.json (the
 * LocalizationManifest), versions/<version>/ (one unpacked package each, app.cfg at its root) and
 * staging/ (a package being installed). Callers hold the app's lock in JSLocalizationUtil.
 */
public final class JsLocalizationRepo {
    static final String TAG = "JsLocalization";

    public final String appId;
    public LocalizationManifest index;
    private final File mRoot;
    /**
     * Set by createStagingDir and cleared by commitStaging, so only one install can be staged at a
     * time.
     */
    private File mStagingDir;

    public JsLocalizationRepo(Context context, String appName) {
        appId = appName;
        // Slashes are replaced so the name stays a single folder: "shop/main" becomes "shop.main".
        mRoot = new File(new File(context.getFilesDir(), "jsLocalization"), appName.replace('/', '.'));
        index = loadIndex();
    }

    private LocalizationManifest loadIndex() {
        File file = indexFile();
        // A missing or unreadable index gives an empty manifest; version folders already on disk
        // are then not listed until they are committed again.
        if (file.isFile()) {
            try {
                return LocalizationManifest.fromJson(appId, new JSONObject(readText(file)));
            } catch (IOException | JSONException e) {
                SentryLogcatAdapter.e(TAG, "repo index unreadable app=" + appId, e);
            }
        }
        return new LocalizationManifest(appId);
    }

    private File indexFile() {
        return new File(mRoot, "index.json");
    }

    public File versionDir(String version) {
        return new File(new File(mRoot, "versions"), version);
    }

    /** A version is ready when its folder holds the package's app.cfg. */
    public boolean isVersionReady(String version) {
        // Checks the disk only; the index entry's ready flag is tested separately by callers.
        return new File(versionDir(version), "app.cfg").isFile();
    }

    /** Writes the index to a temporary file first, so a crash leaves the old index whole. */
    public void persistIndex() throws IOException, JSONException {
        File file = indexFile();
        File tmp = new File(mRoot, "index.json.tmp");
        // The root may have been removed by clearAll, so it is created again before the temporary
        // file is opened.
        mRoot.mkdirs();
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(index.toJson().toString().getBytes(StandardCharsets.UTF_8));
        }
        // When the rename fails, an IOException is thrown and index.json keeps its previous
        // contents.
        if (!tmp.renameTo(file)) {
            throw new IOException("cannot write " + file);
        }
    }

    /** Drops every local version and the index. */
    public void clearAll() {
        deleteRecursively(mRoot);
        index = new LocalizationManifest(appId);
    }

    /** A fresh, empty staging folder; what an earlier, unfinished install left there goes. */
    public File createStagingDir() throws IOException {
        File stagingRoot = new File(mRoot, "staging");
        deleteRecursively(stagingRoot);
        // The millisecond timestamp only names the folder; the staging root was just emptied, so
        // there is no clash with older folders.
        mStagingDir = new File(stagingRoot, String.valueOf(System.currentTimeMillis()));
        if (!mStagingDir.mkdirs()) {
            throw new IOException("mkdir staging " + mStagingDir);
        }
        return mStagingDir;
    }

    /**
     * Moves the staging folder in as the given version, records it as ready with the next seq and
     * evicts the oldest versions (lowest seq) beyond maxVersions; the current version and the new
     * one are kept.
     */
    public CacheEntry commitStaging(String version, String core) throws IOException, JSONException {
        if (mStagingDir == null || !mStagingDir.isDirectory()) {
            throw new IOException("nothing staged");
        }
        File dest = versionDir(version);
        // Removes any earlier copy of this version so that files from two packages never mix.
        deleteRecursively(dest);
        dest.getParentFile().mkdirs();
        // When renameTo fails, the folder is copied and then deleted instead, giving the same
        // result more slowly.
        if (!mStagingDir.renameTo(dest)) {
            copyRecursively(mStagingDir, dest);
            deleteRecursively(mStagingDir);
        }
        mStagingDir = null;

        CacheEntry entry = new CacheEntry();
        entry.version = version;
        entry.core = core;
        entry.bytes = sizeOf(dest);
        // seq comes from a counter that only grows, so a later commit always sorts after an
        // earlier one.
        entry.seq = index.nextSeq++;
        entry.ready = true;
        index.versions.put(version, entry);

        List<CacheEntry> oldestFirst = new ArrayList<>(index.versions.values());
        oldestFirst.sort(Comparator.comparingLong(new SeqKeyFunction()));
        // Example: maxVersions 3 with four entries gives an excess of 1, and the lowest-seq entry
        // that is neither the new one nor the current one is removed. If only those two are left,
        // the excess stays above zero and nothing more is removed.
        int excess = oldestFirst.size() - index.maxVersions;
        for (CacheEntry old : oldestFirst) {
            if (excess <= 0) {
                break;
            }
            if (old == entry || old.version.equals(index.currentVersion)) {
                continue;
            }
            Log.i(TAG, "repo evict ver=" + old.version + " seq=" + old.seq);
            index.versions.remove(old.version);
            deleteRecursively(versionDir(old.version));
            excess--;
        }
        // The index is written after the folder move and eviction; a failure here is thrown to the
        // caller with the version folder already in place.
        persistIndex();
        return entry;
    }

    /** Makes the version the current one, the first tried on the next load. */
    public void markUsed(String version) {
        // The in-memory index changes even when writing fails; the failure is only logged, so the
        // change is lost after a restart.
        index.currentVersion = version;
        try {
            persistIndex();
        } catch (IOException | JSONException e) {
            SentryLogcatAdapter.e(TAG, "repo persist failed ver=" + version, e);
        }
    }

    /**
     * listFiles returns null for a plain file, which counts its length; a missing path counts 0.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += sizeOf(child);
        }
        return total;
    }

    public static void copyRecursively(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            // Creates the destination folder only when it is not already a folder.
            if (!dst.isDirectory() && !dst.mkdirs()) {
                throw new IOException("mkdir " + dst);
            }
            File[] children = src.listFiles();
            if (children != null) {
                for (File child : children) {
                    copyRecursively(child, new File(dst, child.getName()));
                }
            }
            return;
        }
        try (InputStream in = Files.newInputStream(src.toPath());
                OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            // read returns -1 at end of stream; a read of 0 bytes writes nothing and the loop
            // continues.
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
        }
    }

    /**
     * Children are deleted first because File.delete does not remove a non-empty folder; failures
     * are ignored, and a missing path does nothing.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static String readText(File file) throws IOException {
        // Reads the whole file into memory as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
