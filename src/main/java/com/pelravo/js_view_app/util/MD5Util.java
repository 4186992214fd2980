/*
 * Produces lowercase hex MD5 digests of byte arrays, strings and files, plus two fingerprints of a
 * folder tree. getBytesMd5 and getFileMd5 share one cached MessageDigest from getMessageDigest and
 * turn its output into text with bufferToHex. getMD5ForFolder instead creates its own digest and
 * feeds it each file's MD5 from getFileBytes in sorted order. getMD5ForFolderV2 hashes nothing and
 * adds up sizes and modification times. Each digest() call resets the shared digest, so the next
 * use starts empty.
 */
package com.pelravo.js_view_app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.android.core.SentryLogcatAdapter;

public class MD5Util {
    private static final String TAG = "MD5Util";
    protected static char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Created on first use by getMessageDigest; it stays null if the MD5 algorithm is unavailable.
     */
    protected static MessageDigest sMessagedigest = null;

    private static void appendHexPair(byte b, StringBuffer hexBuf) {
        // Masking with 0xf0 before the shift keeps the index in 0..15 even for negative bytes; for
        // example, 0xA7 gives 'a' then '7'.
        char c0 = HEX_DIGITS[(b & 0xf0) >> 4];
        char c1 = HEX_DIGITS[b & 0xf];
        hexBuf.append(c0);
        hexBuf.append(c1);
    }

    private static String bufferToHex(byte[] bytes) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    /**
     * m is the start offset and n is a count, not an end index, so k = m + n; the buffer is sized
     * 2*n because each byte becomes two characters.
     */
    private static String bufferToHex(byte[] bytes, int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString();
    }

    public static String digitToHex(byte[] messageDigest){
        return bufferToHex(messageDigest,0, messageDigest.length);
    }

    public static String getBytesMd5(byte[] bytes) {

        MessageDigest messagedigest = getMessageDigest();
        messagedigest.update(bytes);
        return bufferToHex(messagedigest.digest());
    }

    /**
     * Returns the MD5 of the file's contents, read in 8 KB chunks, not the raw bytes;
     * getMD5ForFolder then hashes these per-file digests together.
     */
    private static byte[] getFileBytes(final File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        try (final FileInputStream fis = SentryFileInputStream.Factory.create(new FileInputStream(file), file)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1) {
                md.update(buffer, 0, bytesRead);
            }
        }
        return md.digest();
    }
    private static MessageDigest getMessageDigest() {
        if (sMessagedigest == null) {
            try {
                sMessagedigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                SentryLogcatAdapter.e(TAG, "No algorithm");
            }
        }
        return sMessagedigest;
    }

    public static String getStringMd5(String string) {

        // getBytes uses the platform default charset, so non-ASCII text is hashed in that
        // encoding.
        byte[] bytes = string.getBytes();
        return getBytesMd5(bytes);
    }

    public static String getMD5ForFolderV2(final String folderPath) {

        long sumatory=updateDigestWithFolderMetadata(new File(folderPath));
        // The result is the decimal sum as a string; for example, one 10-byte file last modified
        // at 1000 ms gives "1010".
        return "" + sumatory;
    }

    private static long updateDigestWithFolderMetadata(final File folder) {
        long sumatory=0;
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile()) {
                    long length = file.length();
                    sumatory= sumatory+length;
                    long lastModified = file.lastModified();
                    sumatory= sumatory+lastModified;
                } else if (file.isDirectory()) {
                    sumatory=sumatory+updateDigestWithFolderMetadata(file);
                }
            }
        }
        return sumatory;
    }

    public static String getMD5ForFolder(final String folderPath) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");

        updateDigestWithFolderFiles(new File(folderPath), digest);

        byte[] md5Bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        for (byte b : md5Bytes) {
            // For a byte argument, %02x formats the two's-complement value, so -89 becomes "a7",
            // which is the same text bufferToHex would produce.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static void updateDigestWithFolderFiles(final File folder, final MessageDigest digest) throws IOException, NoSuchAlgorithmException {
        // listFiles returns null for a path that is not a readable directory, so a missing folder
        // adds nothing and the result is the MD5 of empty input.
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files); // fixed order keeps the digest stable
            for (File file : files) {
                if (file.isFile()) {
                    digest.update(getFileBytes(file));
                } else if (file.isDirectory()) {
                    updateDigestWithFolderFiles(file, digest);
                }
            }
        }
    }

    public static String getFileMd5(String path, int i) {
        byte[] buf = new byte[8192];
        FileInputStream fis;

        MessageDigest messagedigest = getMessageDigest();
        try {
            fis = SentryFileInputStream.Factory.create(new FileInputStream(path),path);
            // The first i bytes are left out of the hash; any exception, including a missing file,
            // is logged and makes the method return null.
            fis.skip(i);
            int len;

            while ((len = fis.read(buf)) > 0) {
                messagedigest.update(buf, 0, len);
            }
            fis.close();
        }catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "FileUtils.getMD5Sum() failed", e);
            return null;
        }
        return bufferToHex(messagedigest.digest());
    }
}
