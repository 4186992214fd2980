/*
 * Encrypts a UTF-8 string with a built-in RSA public key, using PKCS#1 v1.5 padding. The bytes are
 * split into chunks that each fit in one RSA block, and the joined ciphertext is returned as
 * Base64. encrypt decodes the key through getPublicKey on every call. Any failure is reported
 * through Sentry's logcat adapter and yields an empty string.
 */
package com.solvetra.data_collector_common;

import android.util.Base64;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncrypt {
    private static final String TAG = "RsaEncrypt";
	private static final String RSA_KEY_RULE = "RSA";
    private static final String RSA_RULE = "RSA/ECB/PKCS1Padding";
    private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAquNQRl7QuwCGjjFuBCXdrw4PZK7c/yXEwuy8/mQJKZO79MYW6WOh6Mt/1liHcLPU77oPf4Rv4RGbEOiwYEUIdZ4nzXJNs4icFY2CVk9inKxBBPfijkV08PYsDHkOwxz6aSAkHMM4FGyZ3lWeqZd1VkQ1D3Ga/lK3sPEdaxFqVF4o53zzZRNq84nHIXnvAbP1trEithE4IqpvkEDOBe793mRm2bAF6KeDs0Yw+YdkMlMTCuvZVdj7GSAk9YyKYD6KuBknUjRaC6+uGoiIS0SCd2Z4Mx1kMXktAz4+psT4kspJBSaxt5XwsIVCb78VDFNXdVyLDaOtbJQTfLRuQw2hbQIDAQAB";
    /**
     * Output size of one RSA block in bytes; encrypt sizes its buffer assuming the key's modulus
     * has this length.
     */
    private static final int CONST_BLOCK_MAX_LEN = 256;
    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block, so at most 245 plaintext bytes fit in one
     * chunk.
     */
    private static final int CONST_PAYLOAD_MAX_LEN = CONST_BLOCK_MAX_LEN - 11;

    public static String encrypt(String rawText) {
        String text = "";

        try {
            PublicKey publicKey = getPublicKey(
                    RSA_PUBLIC_KEY);

            // get an RSA cipher object
            final Cipher cipher = Cipher.getInstance(RSA_RULE);

            // encrypt the plain text using the public key
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte []data = rawText.getBytes("UTF-8");

            Double bytes = new Double(data.length);
            // Example: 500 bytes gives ceil(500/245) = 3 blocks and a 768-byte buffer; empty input
            // gives 0 blocks and nothing to encode.
            int block_num = (int) java.lang.Math.ceil(bytes/ CONST_PAYLOAD_MAX_LEN);
            byte resp[] = new byte[block_num * CONST_BLOCK_MAX_LEN];
            int write_len=0;

            for (int i=0; i<block_num; i++){
                // The last chunk takes whatever remains, so 500 bytes are split as 245, 245 and
                // 10.
                int len = (data.length - i * CONST_PAYLOAD_MAX_LEN) > CONST_PAYLOAD_MAX_LEN?CONST_PAYLOAD_MAX_LEN:(data.length - i * CONST_PAYLOAD_MAX_LEN);
                // doFinal writes each block at offset write_len and returns its size, so the
                // blocks are joined in order; the cipher returns to its initialized state after
                // doFinal, so it can take the next chunk.
                write_len += cipher.doFinal(data, i * CONST_PAYLOAD_MAX_LEN,
                         len, resp, write_len);
                Log.d(TAG, "encrypt current write_len=" + write_len);
            }

            // Base64.DEFAULT inserts line breaks into long output.
            text = new String(Base64.encode(resp, 0, write_len, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
        	SentryLogcatAdapter.e(TAG, "encrypt() failed:", e);
        }

        return text;
    }

    /**
     * get a PublicKey instance from the Base64 key text
     */
    public static PublicKey getPublicKey(String keyText) {
        // Stays null if decoding or key parsing fails, and a null key makes cipher.init throw
        // inside encrypt.
        PublicKey pubKey = null;

        try {
            byte[] keyBytes = Base64.decode(
                    keyText, Base64.DEFAULT);

            X509EncodedKeySpec keySpec =
                    new X509EncodedKeySpec(keyBytes);

            KeyFactory keyFactory =
                    KeyFactory.getInstance(RSA_KEY_RULE);

            pubKey = keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
        	SentryLogcatAdapter.e(TAG, "getPublicKey():", e);
        }

        return pubKey;
    }
}
