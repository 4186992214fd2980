/*
 * Checks MathProxy's MD5 helpers. checkMd5sum compares a file's digest with an expected hex string
 * regardless of letter case, and returns false for a different digest or a missing file. getMd5
 * hashes a string to lower-case hex.
 */
package cn.seldanix.process_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MathProxyTest {

    @Test
    public void checkMd5sumAcceptsTheFilesMd5AndRejectsAnother() throws Exception {
        // The file is written to the app's cache directory, which Robolectric provides.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "apk.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("hello world".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(MathProxy.checkMd5sum(file.getPath(), "5EB63BBBE01EEED093CB22BB8F5ACDC3"));
        assertFalse(MathProxy.checkMd5sum(file.getPath(), "00000000000000000000000000000000"));
        // A path with no file yields false rather than an exception, even with the right digest.
        assertFalse(MathProxy.checkMd5sum(new File(file.getParent(), "missing").getPath(), "5eb63bbbe01eeed093cb22bb8f5acdc3"));
        assertEquals("5eb63bbbe01eeed093cb22bb8f5acdc3", MathProxy.getMd5("hello world"));
    }
}
