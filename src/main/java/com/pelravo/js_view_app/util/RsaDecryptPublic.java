/*
 * Decrypts Base64 text that was encrypted with an RSA private key, using the matching public key
 * given as Base64 X.509 bytes. decrypt builds the key with getPublicKey and splits the decoded
 * input into 256-byte PKCS#1 blocks. It decrypts each block into one buffer and reads the joined
 * plaintext as UTF-8. Both methods log exceptions; decrypt then returns an empty string and
 * getPublicKey returns null.
 */
package com.pelravo.js_view_app.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import io.sentry.android.core.SentryLogcatAdapter;

public class RsaDecryptPublic {

    private static final String TAG = "RsaDecrypt";

    private static final String RSA_KEY_RULE = "RSA";

    private static final int CONST_PAYLOAD_MAX_LEN = 245;
    private static final int CONST_BLOCK_MAX_LEN = 256;

    private static final String RSA_RULE = "RSA/ECB/PKCS1Padding";

    public static String decrypt(String pubkeyString, String ciphertext) {
        try {
            PublicKey key = getPublicKey(pubkeyString);

            Cipher cipher = Cipher.getInstance(RSA_RULE);
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] decodedBytes = Base64.decode(ciphertext, Base64.DEFAULT);

            int totalDecryptLen = 0;
            // 256 bytes is one block of a 2048-bit key; for example, 512 decoded bytes give two
            // blocks, and since each doFinal reads a full 256 bytes, input whose length is not a
            // multiple of 256 throws and yields an empty string.
            double blockNum = Math.ceil(decodedBytes.length/(double)CONST_BLOCK_MAX_LEN);

            byte[] decryptBytes = new byte[(int) (blockNum*CONST_BLOCK_MAX_LEN)];

            for (int i = 0; i < blockNum; i++) {
                int decryptLen = cipher.doFinal(decodedBytes, CONST_BLOCK_MAX_LEN*i, CONST_BLOCK_MAX_LEN,decryptBytes,totalDecryptLen);
                totalDecryptLen += decryptLen;
            }

            String result = new String(decryptBytes, 0, totalDecryptLen, "UTF-8");
            return result;
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "--decrypt():", e);
        }
        return "";
    }

    public static PublicKey getPublicKey(String pubkeyString) {
        PublicKey publicKey = null;
        try {
            byte[] pubkeyBytes = Base64.decode(pubkeyString, Base64.DEFAULT);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(pubkeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_KEY_RULE);
            publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "getPublicKey():", e);
        }
        return publicKey;
    }
}
