/*
 * Static entry point that forwards every advertising call by name to
 * JarDirUtil.initJarDirectoryAD, passing the target method name, an array of parameter types and
 * the arguments in that same order. init stores the app key and debug flag and sets the shared
 * context through SystemConfig.initContxt. Every other call except setStringName takes its context
 * from SystemConfig.getContext(), so init is expected to run first. reInit uses the stored key and
 * the initialized flag to repeat the init call, and setNoInit clears the flag so the call can
 * happen again.
 */
package cn.braletor.terminalsdk;

import android.content.Context;
import android.widget.RelativeLayout;

import cn.braletor.sdk.advert.adpublic.ACache;
import cn.braletor.sdk.advert.adpublic.CIBNAdCallBack;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.utils.JarDirUtil;

public class CIBNAd {
    /**
     * Set only by reInit and cleared only by setNoInit; init leaves it untouched.
     */
    private static boolean initialized = false;
    private static String appKey;
    private static boolean debugMode = false;

    public static ACache getCache() {
        Object sCache = JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "getCache", new Class[0]);
        // Any result that is not an ACache, including null, comes back as null, so callers must
        // check before using it.
        return (sCache == null || !(sCache instanceof ACache)) ? null : (ACache) sCache;
    }

    public static void init(Context context, String appKey, boolean tt) {
        // Stored so reInit can repeat the same init call later without the caller passing these
        // values again.
        CIBNAd.appKey = appKey;
        CIBNAd.debugMode = tt;
        SystemConfig.initContxt(context);
        JarDirUtil.initJarDirectoryAD(context, "init"
                , new Class[]{Context.class, String.class, boolean.class}, context, appKey, tt);
    }

    public static void setStringName(Context context, String appName) {
        JarDirUtil.initJarDirectoryAD(context, "setStringName"
                , new Class[]{Context.class, String.class}, context, appName);
    }

    public static void requestFrontAd(String adId, String filterName, String eventId, RelativeLayout frameLayout, String recommend, CIBNAdCallBack callBack) {
        JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "requestFrontAd"
                , new Class[]{String.class, String.class, String.class, RelativeLayout.class, String.class, CIBNAdCallBack.class}
                , adId, filterName, eventId, frameLayout, recommend, callBack);
    }

    public static void pause() {
        JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "pause", new Class[0]);
    }

    public static void resume() {
        JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "resume", new Class[0]);
    }

    public static void hidePauseAd() {
        JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "hidePauseAd", new Class[0]);
    }

    public static void cancel() {
        JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "cancel", new Class[0]);
    }

    public static void showPauseAd(RelativeLayout frameLayout, String adName) {
        JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "showPauseAd"
                , new Class[]{RelativeLayout.class, String.class}, frameLayout, adName);
    }

    public static void requestSplashAd(RelativeLayout frameLayout, String appName, CIBNAdCallBack callback) {
        JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "requestSplashAd"
                , new Class[]{RelativeLayout.class, String.class, CIBNAdCallBack.class}, frameLayout, appName, callback);
    }

    public static synchronized void reInit() {
        // Runs only when the flag is clear and init stored a non-empty key. The flag is set before
        // the call, so the call is not repeated until setNoInit clears the flag.
        if (!initialized && appKey != null && !"".equals(appKey)) {
            initialized = true;
            JarDirUtil.initJarDirectoryAD(SystemConfig.getContext(), "init"
                    , new Class[]{Context.class, String.class, boolean.class}, SystemConfig.getContext(), appKey, debugMode);
        }
    }

    public static void setNoInit() {
        initialized = false;
    }
}
