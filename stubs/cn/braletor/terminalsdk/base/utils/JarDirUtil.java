/*
 * Logs the method name and always returns null.
 */
package cn.braletor.terminalsdk.base.utils;

import android.content.Context;

/*
 * Stand-in for the loader of the downloaded ad SDK jar, whose static methods the CIBNAd facade
 * calls by name. No ad jar is ever present here, so there is no method to call: the answer is
 * null, as for a missing jar.
 */
public class JarDirUtil {
    public static Object initJarDirectoryAD(Context context, String methodName, Class[] parameterTypes, Object... args) {
        Lg.d("JarDirUtil", "no ad jar for " + methodName);
        return null;
    }
}
