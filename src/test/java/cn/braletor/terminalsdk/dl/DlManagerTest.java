/*
 * Downloads a file through the stub server's /dl/go/ path and checks the MD5 outcome. The listener
 * turns both callbacks into one queue: a File on success, the integer code on failure. download()
 * can then block on that queue, and each test tells the outcome apart by its type.
 */
package cn.braletor.terminalsdk.dl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LocalServer;
import stubserver.TerminalSdkHandlers;

@RunWith(RobolectricTestRunner.class)
public class DlManagerTest {

    private final byte[] content = "terminal sdk download".getBytes(StandardCharsets.UTF_8);
    /**
     * Callbacks may arrive on another thread; the blocking queue hands the single result to the
     * test thread.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onSuccess(String url, File file) {
            results.add(file);
        }

        @Override
        public void onFailed(String reason, int code) {
            results.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        TerminalSdkHandlers.install();
        TerminalSdkHandlers.putDownload("pkg.bin", content);
    }

    /**
     * Waits up to 10 s for one callback; a null result means neither callback fired in time.
     */
    private Object download(String name, String md5) throws InterruptedException {
        DlManager.getInstance().download(LocalServer.baseUrl() + "/dl/go/pkg.bin", name, md5, listener);
        Object result = results.poll(10, TimeUnit.SECONDS);
        assertNotNull(result);
        return result;
    }

    @Test
    public void downloadFollowsTheRedirectAndChecksTheMd5() throws Exception {
        // Lower-case 32-digit hex MD5 of the content; %032x keeps the leading zeros that
        // BigInteger's own hex output would drop.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));

        // Passing the digest upper-cased shows the comparison ignores letter case.
        File file = (File) download("ok.bin", md5.toUpperCase());

        assertEquals("ok.bin", file.getName());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void md5MismatchFailsAndDropsTheFile() throws Exception {
        // A digest that does not match reports code -1001, and no file is left under the requested
        // cache name.
        assertEquals(-1001, download("bad.bin", "0123456789abcdef0123456789abcdef"));
        assertFalse(DlManager.getInstance().getmCacheDir("bad.bin").exists());
    }
}
