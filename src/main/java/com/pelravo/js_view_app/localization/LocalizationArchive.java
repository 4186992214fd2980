package com.pelravo.js_view_app.localization;

import android.util.Log;

import com.pelravo.js_view_app.JSViewApp;

import util.CommonUtils;

import app.zip.ZipHeaderException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 本地化包 ZIP 与 dist.dat 解包（支持分卷）。
 */
public abstract class LocalizationArchive {

    /**
     * Unpacks every entry of the stream into destDir, then expands any extracted dist.dat into a
     * sibling "dist" directory and deletes it.
     */
    public static void extractZip(File destDir, ZipInputStream zis) throws IOException {
        // 条目路径必须落在目标目录内，防止 "../" 越界写文件
        String destPath = destDir.getCanonicalPath() + File.separator;
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {
            File entryFile = new File(destDir, entry.getName());
            // Entries that resolve outside destDir are skipped silently rather than failing the
            // whole extraction.
            if (!entryFile.getCanonicalPath().startsWith(destPath)) {
                zis.closeEntry();
                continue;
            }
            if (entry.isDirectory()) {
                entryFile.mkdirs();
            } else {
                File parent = entryFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // Closing bos also closes this stream, so the finally block is the only close
                // needed.
                FileOutputStream fos = SentryFileOutputStream.Factory.create(new FileOutputStream(entryFile), entryFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos, 16 * 1024);
                try {
                    byte[] buf = new byte[16 * 1024];
                    int n;
                    while ((n = zis.read(buf)) >= 0) {
                        bos.write(buf, 0, n);
                    }
                    // Flush first so every buffered byte reaches fos before the descriptor sync
                    // forces it to disk.
                    bos.flush();
                    fos.getFD().sync();
                } finally {
                    bos.close();
                }
                // dist.dat is expanded as soon as it is written; if that throws, the exception
                // leaves this method and dist.dat is not deleted.
                if ("dist.dat".equals(entryFile.getName())) {
                    String outputPath = new File(entryFile.getParentFile(), "dist").getPath();
                    unzipDatFile(entryFile, outputPath);
                    entryFile.delete();
                }
            }
            zis.closeEntry();
        }
    }

    /**
     * Extracts input into output using a password taken from the "localizationKey" config, with a
     * fixed fallback when unset; any failure leaves as an unchecked throw.
     */
    public static void unzipDatFile(File input, String output) {
        try {
            String appName = (String) JSViewApp.getInstance().getConfig("localizationKey");
            if (appName == null) {
                appName = "cdn.example";
            }
            Log.i("JsLocalization", "unzipDat " + input.getName() + " -> " + output);
            new ArrayList<>();
            io.sentry.android.core.q_2 listener = new io.sentry.android.core.q_2();
            char[] password = appName.toCharArray();
            androidx.core.text.f keyGenerationParameters = new androidx.core.text.f();
            // A blank or null output path is rejected before any directory is touched.
            if (output == null || output.trim().length() <= 0) {
                throw new ZipHeaderException("output path is null or invalid");
            }
            File outputDir = new File(output);
            // An existing output is reused only if it is a directory; otherwise it must be
            // creatable.
            if (outputDir.exists()) {
                if (!outputDir.isDirectory()) {
                    throw new ZipHeaderException("output directory is not valid");
                }
            } else if (!outputDir.mkdirs()) {
                throw new ZipHeaderException("Cannot create output directories");
            }
            ziptask.Extractor extractor = new ziptask.Extractor(prepareZipModel(input, new zipmodel.ReadOptions(4096, true)), password,
                    keyGenerationParameters, new ziptask.CallbackAdapter(null, listener));
            ziptask.ZipOutput zipOutput = new ziptask.ZipOutput(output, new zipmodel.ReadOptions(4096, true));
            io.sentry.android.core.q_2 progressMonitor = extractor.progressMonitor;
            // Progress counters start from zero before extraction.
            progressMonitor.a = 0L;
            progressMonitor.b = 0L;
            try {
                extractor.extractAll(zipOutput, progressMonitor);
            } catch (ZipHeaderException e) {
                throw e;
            } catch (Exception e) {
                throw new ZipHeaderException(e);
            }
            Log.i("JsLocalization", "unzipDat done");
        } catch (Throwable t) {
            // Rethrows checked exceptions such as ZipHeaderException without declaring them.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads the archive model. A missing file yields a model holding only the file, not an error;
     * an unreadable file throws.
     */
    private static zipmodel.PluginManager prepareZipModel(File inputZipFile, zipmodel.ReadOptions readOptions) throws ZipHeaderException {
        if (!inputZipFile.exists()) {
            zipmodel.PluginManager result = new zipmodel.PluginManager();
            result.file = inputZipFile;
            return result;
        }
        if (!inputZipFile.canRead()) {
            throw new ZipHeaderException("no read access for the input zip file");
        }
        try {
            RandomAccessFile randomAccessFile;
            // A ".zip.001" name opens all split parts as one file and seeks to the last part,
            // where the zip end-of-archive records live.
            if (inputZipFile.getName().endsWith(".zip.001")) {
                File[] zipFiles = ziputil.SplitFileFinder.findParts(inputZipFile);
                randomAccessFile = new zipfile.SplitZipFile(inputZipFile, zipFiles);
                ((zipfile.SplitZipFile) randomAccessFile).seekToPart(((zipfile.SplitZipFile) randomAccessFile).parts.length - 1);
            } else {
                randomAccessFile = new RandomAccessFile(inputZipFile, "r");
            }
            zipmodel.PluginManager outputList;
            try {
                zipheader.ParseResultCallback zipModelReader = new zipheader.ParseResultCallback(5);
                outputList = zipModelReader.parse(randomAccessFile, readOptions);
                outputList.file = inputZipFile;
            } catch (Throwable parseError) {
                try {
                    randomAccessFile.close();
                } catch (Throwable closeError) {
                    CommonUtils.addSuppressed(parseError, closeError);
                }
                throw parseError;
            }
            randomAccessFile.close();
            return outputList;
        } catch (ZipHeaderException e) {
            throw e;
        } catch (IOException e) {
            // Other I/O errors are wrapped so callers see only ZipHeaderException.
            throw new ZipHeaderException(e);
        }
    }

    /** 不声明受检异常地抛出任意异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write "throw sneakyThrow(t)" so the
        // compiler treats that path as ending.
        throw (T) thrown;
    }
}
