/*
 * Computes MD5 digests of files and strings as lowercase hex text, plus a simple byte-sum checksum
 * of a string. checkMd5sum hashes a file through getFileMd5 and compares the result with an
 * expected digest, lowercasing only the expected side. Failures are logged rather than thrown: the
 * digest methods then return the text "0" instead of a hash, which cannot equal any real
 * 32-character digest.
 */
package cn.seldanix.process_utils;

import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

import io.sentry.instrumentation.file.SentryFileInputStream;

public class MathProxy {
    private static final String TAG = "MathProxy";

    /**
     * The expected digest is lowercased because getFileMd5 emits lowercase hex; a missing or
     * unreadable file yields "0", so the check fails for any expected 32-character digest.
     */
    public static boolean checkMd5sum(String filePath, String md5_code) {
        String file_md5 = getFileMd5(filePath);
        Log.d(TAG, "checkMd5sum(): file path=[" + filePath + "] md5_code=[" + md5_code + "] file_md5=[" + file_md5 + "]");
        return file_md5.equals(md5_code.toLowerCase());
    }

    /**
     * Adds each byte of the string's default-charset encoding as a signed value, so bytes above
     * 0x7F count negatively and long inputs can wrap the int; for "AB" the result is 65 + 66 =
     * 131, and null gives 0.
     */
    public static int getCheckSum(String input) {
        int checkSum = 0;
        if (input != null) {
            byte[] buff = input.getBytes();
            for (byte b : buff) {
                checkSum += b;
            }
        }
        return checkSum;
    }

    public static String getFileMd5(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            SentryLogcatAdapter.e(TAG, "getFileMd5: file not existed.");
            return "0";
        }
        InputStream input = null;
        String md5_code = "0";

        try {
            // The plain file stream is passed through Sentry's factory so the read is
            // instrumented, then buffered; the content is read in 64 KiB chunks.
            input = new BufferedInputStream(SentryFileInputStream.Factory.create(new FileInputStream(file), file));
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hex_data = new byte[65536];
            while (true) {
                int len = input.read(hex_data);
                // read returns -1 at end of stream, which ends the loop; a zero result also stops
                // it.
                if (len <= 0) {
                    break;
                }
                digest.update(hex_data, 0, len);
            }
            byte[] data = digest.digest();
            StringBuilder hex_str_buf = new StringBuilder(data.length * 2);
            // Each digest byte becomes two hex characters, high nibble first: for byte 0xA5, (0xA5
            // & 0xf0) >> 4 is 10, giving 'a', and 0xA5 & 15 is 5, giving '5'; the masks drop the
            // sign extension of negative bytes.
            for (int i = 0; i < data.length; i++) {
                hex_str_buf.append("0123456789abcdef".charAt((data[i] & 0xf0) >> 4));
                hex_str_buf.append("0123456789abcdef".charAt((data[i] & 15) >> 0));
            }
            md5_code = hex_str_buf.toString();
        } catch (Exception e2) {
            SentryLogcatAdapter.e(TAG, "getFileMd5 got error");
        } finally {
            // The stream is closed on success as well as on failure
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    SentryLogcatAdapter.e(TAG, "getFileMd5 close input failed");
                }
            }
        }
        Log.d(TAG, "getFileMd5(): file=" + filePath + " md5_code=[" + md5_code + "]");
        return md5_code;
    }

    /**
     * Hashes the string's default-charset bytes in one update and hex-encodes them the same way as
     * getFileMd5; a failure, including a null input, leaves the result "0".
     */
    public static String getMd5(String input) {
        String md5_code = "0";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hex_data = input.getBytes();
            digest.update(hex_data, 0, hex_data.length);
            byte[] data = digest.digest();
            StringBuilder hex_str_buf = new StringBuilder(data.length * 2);
            for (int i = 0; i < data.length; i++) {
                hex_str_buf.append("0123456789abcdef".charAt((data[i] & 0xf0) >> 4));
                hex_str_buf.append("0123456789abcdef".charAt((data[i] & 15) >> 0));
            }
            md5_code = hex_str_buf.toString();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "getMd5 got error");
        }
        Log.d(TAG, "getMd5(): md5_code=[" + md5_code + "]");
        return md5_code;
    }
}
