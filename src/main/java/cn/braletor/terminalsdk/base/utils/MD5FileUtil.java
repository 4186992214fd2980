/*
 * Hashes with java.security.MessageDigest. The file form streams the file in 8 KB blocks, so a
 * large file is never held in memory whole. The string form digests all the UTF-8 bytes at once.
 * Both forms format the 16-byte digest through toHex.
 */
package cn.braletor.terminalsdk.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file or of a string's UTF-8 bytes, as 32 lowercase hex digits; "" when it cannot be
 * computed.
 */
public class MD5FileUtil {

    public static String getMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return toHex(md.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    private static String toHex(byte[] digest) {
        // BigInteger(1, ...) reads the digest as a positive number, and %032x pads the leading
        // zeros back: a digest whose first byte is 0x0f keeps its "0f" instead of shrinking to 31
        // digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
