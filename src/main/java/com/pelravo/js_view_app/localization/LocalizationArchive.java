/*
 * Unpacks a localization package onto disk. extractZip streams each ZIP entry into a target
 * directory and skips entries whose canonical path falls outside it. Whenever a file named
 * dist.dat is written, it is opened at once as a password-protected ZIP through zip4j, expanded
 * into a sibling dist directory, and then deleted.
 */
package com.pelravo.js_view_app.localization;

import android.util.Log;

import com.pelravo.js_view_app.JSViewApp;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.ZipFile;

/**
 * 本地化包 ZIP 与 dist.dat 解包。
 */
public abstract class LocalizationArchive {

    public static void extractZip(File destDir, ZipInputStream zis) throws IOException {
        // 条目路径必须落在目标目录内，防止 "../" 越界写文件
        String destPath = destDir.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File entryFile = new File(destDir, entry.getName());
            // The trailing separator stops a sibling such as /data/dest2 from matching /data/dest;
            // entries that fail the check, including one naming the directory itself, are skipped
            // without error.
            if (!entryFile.getCanonicalPath().startsWith(destPath)) {
                zis.closeEntry();
                continue;
            }
            if (entry.isDirectory()) {
                entryFile.mkdirs();
            } else {
                File parent = entryFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    // Parents are created here because an archive may list files without separate
                    // directory entries.
                    parent.mkdirs();
                }
                FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(entryFile), entryFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 16 * 1024);
                try {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = zis.read(buf)) >= 0) {
                        bos.write(buf, 0, n);
                    }
                    bos.flush();
                    // The data is synced to the device before close, so the file contents are on
                    // disk when extraction returns.
                    fos.getFD().sync();
                } finally {
                    // Closing the buffered stream also closes the underlying file stream.
                    bos.close();
                }
                // The nested archive is expanded only after it is fully written and synced, so
                // dist is created beside where dist.dat was.
                if ("dist.dat".equals(entryFile.getName())) {
                    String outputPath = new File(entryFile.getParentFile(), "dist").getPath();
                    unzipDatFile(entryFile, outputPath);
                    entryFile.delete();
                }
            }
            zis.closeEntry();
        }
    }

    public static void unzipDatFile(File input, String output) {
        try {
            // The archive password comes from the localizationKey config value, with a fixed
            // fallback string when that value is unset.
            String appName = (String) JSViewApp.getInstance().getConfig("localizationKey");
            if (appName == null) {
                appName = "cdn.example";
            }
            Log.i("JsLocalization", "unzipDat " + input.getName() + " -> " + output);
            try (ZipFile zipFile = new ZipFile(input, appName.toCharArray())) {
                zipFile.extractAll(output);
            }
            Log.i("JsLocalization", "unzipDat done");
        } catch (Throwable t) {
            // Rethrows checked exceptions such as ZipException without declaring them.
            throw sneakyThrow(t);
        }
    }

    /** 不声明受检异常地抛出任意异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable propagates
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
