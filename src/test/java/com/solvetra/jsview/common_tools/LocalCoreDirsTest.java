/*
 * Checks LocalCoreDirs' linking of a core revision to dex, JS and forge-library dirs, and its
 * expiry rule. dirWith creates a dir under dataDir/store holding one file. Revision 1500 links all
 * three dirs, gets a done file and counts as present. Revision 1501 links a forge path with no
 * libraries; hasRevision rejects it and removes only the revision's own dir, while the store files
 * stay.
 */
package com.solvetra.jsview.common_tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalCoreDirsTest {

    /**
     * Creates the dir with one file of content x and returns the dir, for use as a link target.
     */
    private static File dirWith(File dir, String name) throws Exception {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), "x".getBytes());
        return dir;
    }

    @Test
    public void linkedRevisionIsReadyAndOnExpiryOnlyItsLinksAreRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File store = new File(context.getApplicationInfo().dataDir, "store");
        File dex = dirWith(new File(store, "dex"), "jsviewcore.dex");
        File js = dirWith(new File(store, "js"), "jsviewcore.js");
        File forge = dirWith(new File(store, "lib"), "libforge.1.so");

        LocalCoreDirs ready = new LocalCoreDirs(context, "1500");
        ready.linkDirs(dex.getPath(), js.getPath(), forge.getPath());
        // The done file marks the revision complete; hasRevision checks it together with the
        // linked forge libraries.
        ready.createDoneFile(false);
        assertTrue(LocalCoreDirs.hasRevision(context, "1500"));
        assertTrue(new File(ready.getDexDir(), "jsviewcore.dex").isFile());

        // A done marker whose forge libraries are gone is an expired core.
        LocalCoreDirs expired = new LocalCoreDirs(context, "1501");
        // The forge path points at a dir that was never created, so the revision has no forge
        // libraries.
        expired.linkDirs(dex.getPath(), js.getPath(), new File(store, "empty").getPath());
        expired.createDoneFile(false);
        assertFalse(LocalCoreDirs.hasRevision(context, "1501"));
        // The revision's parent dir is removed, while the dex file it linked stays in the store.
        assertFalse(new File(expired.getDexDir()).getParentFile().exists());
        assertTrue(new File(dex, "jsviewcore.dex").isFile());
    }
}
