/*
 * coppySecretJar has an empty body.
 */
package cn.braletor.terminalsdk.base.lib.secret;

/*
 * Stand-in for the installer of a downloaded secret jar. None is ever downloaded here, so there
 * is nothing to install.
 */
public class JarProxy {
    public static void coppySecretJar() {
    }
}
