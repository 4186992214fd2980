/*
 * Supplies the strings the native side needs: the jnicache folder under DlManager's cache, the
 * host's package name, and the SDK's root package as a JNI-style path.
 */
package cn.braletor.terminalsdk.base.utils;

import android.content.Context;

import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.dl.DlManager;

import java.io.File;

/**
 * Paths handed to the native side in JNIConfig.
 */
public class PathUtils {

    /**
     * The native side's cache folder, inside the SDK's data folder; made when missing.
     */
    public static String getJniCachePath() {
        File dir = DlManager.getInstance().getmCacheDir("jnicache");
        if (!dir.exists()) {
            // The mkdirs result is ignored, so the path is returned whether or not the folder
            // could be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The SDK's root package in the slash form of a JNI class name, e.g. "cn/braletor/terminalsdk".
     */
    public static String getJNICLASSPATHpkName(Context context) {
        String basePackage = CibnBase.class.getPackage().getName();
        // Drops the last segment of CibnBase's package and swaps dots for slashes:
        // "cn.braletor.terminalsdk.base" becomes "cn/braletor/terminalsdk".
        return basePackage.substring(0, basePackage.lastIndexOf('.')).replace('.', '/');
    }
}
