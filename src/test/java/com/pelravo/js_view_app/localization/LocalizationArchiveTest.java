/*
 * Builds a package zip in memory and feeds it to LocalizationArchive.extractZip. The zip holds
 * app.cfg, an entry whose path climbs out of the folder, and an AES-encrypted dist.dat. The key
 * comes from the localizationKey config, so each test sets it first and resetKey clears it
 * afterwards, which keeps it from carrying into other tests. With the right key, dist.dat is
 * expanded into dist and removed; with a wrong key, a ZipException is thrown and dist.dat stays in
 * place.
 */
package com.pelravo.js_view_app.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelravo.js_view_app.JSViewApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalizationArchiveTest {
    /**
     * Creating the temporary folder can throw IOException, hence the constructor that declares
     * Exception; pkg itself is not created here.
     */
    private final File dest = new File(Files.createTempDirectory("archive").toFile(), "pkg");

    public LocalizationArchiveTest() throws Exception {
    }

    @After
    public void resetKey() {
        JSViewApp.getInstance().setConfig("localizationKey", null);
    }

    /** A package as the package server sends it: app.cfg, an entry climbing out, dist.dat encrypted with key. */
    private static ZipInputStream pack(String key) throws Exception {
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        // zip4j's output stream takes the password, and the entry's parameters turn on AES
        // encryption.
        try (net.lingala.zip4j.io.outputstream.ZipOutputStream out =
                new net.lingala.zip4j.io.outputstream.ZipOutputStream(dat, key.toCharArray())) {
            ZipParameters parameters = new ZipParameters();
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
            // Inside dist.dat the script sits at js/index.js, which extraction places under dist.
            parameters.setFileNameInZip("js/index.js");
            out.putNextEntry(parameters);
            out.write("main()".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("app.cfg"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            // ../escaped.txt would land next to pkg if extraction followed its path.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.putNextEntry(new ZipEntry("dist.dat"));
            out.write(dat.toByteArray());
            // closeEntry is called only for the last entry, because each putNextEntry closes the
            // previous one.
            out.closeEntry();
        }
        return new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
    }

    @Test
    public void extractExpandsDistDatAndSkipsEntriesOutsideTheFolder() throws Exception {
        JSViewApp.getInstance().setConfig("localizationKey", "k1");
        LocalizationArchive.extractZip(dest, pack("k1"));

        assertEquals("{}", new String(Files.readAllBytes(new File(dest, "app.cfg").toPath()), StandardCharsets.UTF_8));
        assertEquals("main()", new String(Files.readAllBytes(new File(dest, "dist/js/index.js").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dest, "dist.dat").exists());
        // The climbing entry was skipped, not written beside pkg.
        assertFalse(new File(dest.getParentFile(), "escaped.txt").exists());
    }

    @Test
    public void wrongKeyIsRefused() throws Exception {
        JSViewApp.getInstance().setConfig("localizationKey", "other");
        try {
            LocalizationArchive.extractZip(dest, pack("k1"));
            fail("extracted with a wrong key");
        } catch (ZipException expected) {
            // The failed expansion leaves dist.dat where the outer extraction wrote it.
            assertTrue(new File(dest, "dist.dat").exists());
        }
    }
}
