/*
 * decrypt always throws, whatever its arguments.
 */
package cn.braletor.terminalsdk.base.utils;

/*
 * Stand-in for the terminal SDK's decryption of its hidden app id (part of its native library).
 * It decrypts nothing: the hidden value stays hidden, and the caller keeps its empty ids.
 */
public class Crypt {
    public static String decrypt(String secret, String keyName) throws Exception {
        throw new Exception("no decryption in the stand-in");
    }
}
