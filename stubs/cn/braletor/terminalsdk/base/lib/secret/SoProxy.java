/*
 * coppySecretSo does nothing; getSaveKey returns a fixed key.
 */
package cn.braletor.terminalsdk.base.lib.secret;

/*
 * Stand-in for the installer of a downloaded secret native library. None is ever downloaded here,
 * so there is nothing to install, and no SecretBean is saved under getSaveKey(): an unverified
 * libsdk.so found on disk is then deleted by Utils.initInitialization.
 */
public class SoProxy {
    public static void coppySecretSo() {
    }

    /** The preferences key of the installed library's SecretBean. */
    public static String getSaveKey() {
        return "cibnsecretS_bean";
    }
}
