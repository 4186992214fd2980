/*
 * Exercises JsLocalizationRepo's versioned cache: staging and committing versions, evicting old
 * ones, persisting the index and clearing it. It also checks how the manifest repairs stored
 * values when it is read, and the two orders of VersionOrderComparator. A version becomes ready
 * through createStagingDir followed by commitStaging, which install does with a single app.cfg.
 * New repo objects over the same name read the index written by earlier ones, which is how
 * persistence is checked.
 */
package com.pelravo.js_view_app.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsLocalizationRepoTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * app.cfg holds "{}", two bytes, which is the size the committed entry reports.
     */
    private CacheEntry install(JsLocalizationRepo repo, String version) throws Exception {
        File staging = repo.createStagingDir();
        Files.write(new File(staging, "app.cfg").toPath(), "{}".getBytes());
        return repo.commitStaging(version, "811136+");
    }

    @Test
    public void commitEvictsOldestButKeepsCurrentAndPersists() throws Exception {
        JsLocalizationRepo repo = new JsLocalizationRepo(context, "a/b");
        install(repo, "v1");
        // Marks v1 as the current version, which eviction keeps.
        repo.markUsed("v1");
        install(repo, "v2");
        install(repo, "v3");
        // Committing v4 makes four versions against a limit of three; v1 is current, so the oldest
        // other version, v2, is evicted along with its folder.
        CacheEntry v4 = install(repo, "v4");

        assertEquals(Arrays.asList("v1", "v3", "v4"), sortedVersions(repo));
        assertFalse(repo.isVersionReady("v2"));
        assertFalse(repo.versionDir("v2").exists());
        assertTrue(repo.isVersionReady("v4"));
        assertTrue(v4.ready);
        assertEquals(2, v4.bytes);

        // A new repo over "a/b" reads back what the first one wrote.
        JsLocalizationRepo reread = new JsLocalizationRepo(context, "a/b");
        assertEquals("v1", reread.index.currentVersion);
        assertEquals(Arrays.asList("v1", "v3", "v4"), sortedVersions(reread));
        // Sequence numbers continue across instances: v5 gets v4's seq plus one.
        assertEquals(v4.seq + 1, install(reread, "v5").seq);

        reread.clearAll();
        // A later instance finds no versions, so clearAll also cleared the stored index.
        JsLocalizationRepo cleared = new JsLocalizationRepo(context, "a/b");
        assertTrue(cleared.index.versions.isEmpty());
        assertFalse(cleared.isVersionReady("v5"));
    }

    @Test
    public void createStagingDirDropsUnfinishedInstall() throws Exception {
        JsLocalizationRepo repo = new JsLocalizationRepo(context, "app");
        File partial = new File(repo.createStagingDir(), "partial");
        Files.write(partial.toPath(), new byte[1]);
        // A second createStagingDir discards what the first left behind and gives an empty folder.
        File fresh = repo.createStagingDir();
        assertFalse(partial.exists());
        assertEquals(0, fresh.list().length);
    }

    @Test
    public void manifestFromJsonRepairsCountersAndBlankCurrent() throws Exception {
        JSONObject stored = new JSONObject(
                "{\"currentVersion\":\"\",\"maxVersions\":0,\"nextSeq\":1,\"entries\":{"
                        + "\"v7\":{\"core\":\"811136+\",\"bytes\":5,\"seq\":7,\"ready\":true},\"bad\":1}}");
        // A blank currentVersion becomes null, maxVersions 0 becomes 3, nextSeq 1 is raised to 8
        // (one past the highest seq, 7), and the non-object entry bad is dropped; each entry's
        // version is taken from its key.
        LocalizationManifest manifest = LocalizationManifest.fromJson("app", stored);
        assertNull(manifest.currentVersion);
        assertEquals(3, manifest.maxVersions);
        assertEquals(8, manifest.nextSeq);
        assertEquals(1, manifest.versions.size());
        assertEquals("v7", manifest.getEntry("v7").version);

        manifest.currentVersion = "v7";
        // A round trip through toJson and fromJson keeps the current version, core, bytes and
        // readiness.
        LocalizationManifest again = LocalizationManifest.fromJson("app", manifest.toJson());
        assertEquals("v7", again.currentVersion);
        assertEquals("811136+", again.getEntry("v7").core);
        assertEquals(5, again.getEntry("v7").bytes);
        assertEquals(1, again.countReady());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void versionOrderNewestEntryFirstOldestFileFirst() throws IOException {
        List<CacheEntry> entries = new ArrayList<>();
        for (long seq : new long[] {2, 9, 5}) {
            CacheEntry entry = new CacheEntry();
            entry.seq = seq;
            entries.add(entry);
        }
        // Mode 0 orders entries by seq, highest first: 2, 9, 5 becomes 9, 5, 2.
        entries.sort(new VersionOrderComparator(0));
        assertEquals(Arrays.asList(9L, 5L, 2L), Arrays.asList(entries.get(0).seq, entries.get(1).seq, entries.get(2).seq));

        File newer = File.createTempFile("newer", null);
        File older = File.createTempFile("older", null);
        // The older file is set one minute earlier; mode 1 orders files by modification time,
        // oldest first.
        older.setLastModified(newer.lastModified() - 60000);
        List<File> files = new ArrayList<>(Arrays.asList(newer, older));
        files.sort(new VersionOrderComparator(1));
        assertEquals(Arrays.asList(older, newer), files);
    }

    private static List<String> sortedVersions(JsLocalizationRepo repo) {
        // Copies the keys so that sorting leaves the index untouched; a null comparator sorts them
        // in natural order.
        List<String> versions = new ArrayList<>(repo.index.versions.keySet());
        versions.sort(null);
        return versions;
    }
}
