/*
 * Keeps the SDK's process-wide application context and screen metrics, and starts its setup
 * requests. initContxt stores the application context once and, on that first call only,
 * initializes Utils and measures the screen. getContext falls back to finding the current
 * Application by reflection and initializing from it. getAppParameter sends its result to
 * AppParameterListener, which reports failures back through setOnError, and getTID fires two EPG
 * requests. Constant reads getContext during class loading, so a context must be obtainable before
 * Constant is first used.
 */
package cn.braletor.terminalsdk.base.config;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.braletor.terminalsdk.authen.BaseUrlAuthen;
import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.base.utils.Utils;
import cn.braletor.terminalsdk.dl.DlManager;
import cn.braletor.terminalsdk.https.HttpsRequestHome;

import io.sentry.android.core.SentryLogcatAdapter;

/**
 * sdk init config info
 */

public class SystemConfig {

    private static final String TAG = "SystemConfig";

    private static Context applicationContext = null;


    public static int ScreenHeight = 1080;
    public static int ScreenWidth = 1920;
    public static int ScreenDpi = 240;
    public static float ScreenDesity = 1.5f;
    public static float DesityScale = 1.5f;
    public static float ScreenScale = 1.5f;    //以1280为基础做适配

    public static void initContxt(Context context) {
        if (context == null)
            return;
        // Only the first non-null context takes effect. An Activity is reduced to its application
        // context, so the static field does not hold the Activity.
        if (applicationContext == null) {
            if (context instanceof Application) {
                applicationContext = context;
            } else {
                applicationContext = context.getApplicationContext();
            }
            Utils.initInitialization(context);
            initScreenInfo(context);
        }
    }

    /**
     * @return this can return a Application if init success
     */
    public static Context getContext() {
        if (applicationContext != null) {
            return applicationContext;
        } else {
            // Uses reflection on ActivityThread.currentActivityThread().getApplication(). Any
            // failure, including a null Application, yields null, while success caches the app
            // through initContxt.
            try {
                Class<?> activityThreadClazz = Class
                        .forName("android.app.ActivityThread");
                Object activityThread = activityThreadClazz.getMethod(
                        "currentActivityThread").invoke(null);
                Object app = activityThreadClazz.getMethod("getApplication")
                        .invoke(activityThread);
                if (app == null) {
                    throw new NullPointerException("App should init first!");
                }
                initContxt((Application) app);
                return (Context) app;
            } catch (Throwable e) {
                return null;
            }
        }
    }

    public static boolean getContextIsnull() {
        if (applicationContext == null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 初始化获取app parameter
     */
    public static void getAppParameter() {
        HttpsRequestHome.getHttp(BaseUrlAuthen.getUtermUrlAuthen(), new AppParameterListener());
    }

    static void setOnError(String error) {
        SentryLogcatAdapter.e(TAG, "getAppParameter-----error----->>" + error);

    }

    public static void getTID() {
        HttpRequest.getInstance().excute("requestEpgByGet", 1, "", new EpgRequestListenerOne());
        HttpRequest.getInstance().excute("requestEpgByGet", 2, "", new EpgRequestListenerTwo());
    }


    public static boolean isHotJar(){
        // True only when a hot jar bean exists and its isHot value equals 54007.
        return CibnBase.getInstance().getHotJarBean() != null && CibnBase.getInstance().getHotJarBean().getIsHot() == 54007;
    }


    /**
     * 获取SDK data dir init
     */
    public static void secretVoid() {
        // Initializes DlManager with the context; Constant's cache paths read DlManager during
        // class load.
        DlManager.getInstance().init(getContext());
    }

    private static void initScreenInfo(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        if (context != null) {
            try {
                WindowManager wm = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    if(display != null) {
                        display.getMetrics(dm);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // If the window service or display is unavailable, dm keeps its default zero fields and
        // these values become 0. Example: 1920x1080 at density 1.5 gives ScreenScale 1920/1280 =
        // 1.5 and DesityScale 1.5/1.0 = 1.5.
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;
        ScreenDpi = dm.densityDpi;
        ScreenDesity = dm.density;
        ScreenScale = (float) ScreenWidth / Constant.DEFAULT_SCREEN_WIDTH;
        DesityScale = (float) ScreenDesity / Constant.DEFAULT_DESITY;

        // Snaps nearby heights to standard values: 1200 becomes 1080 and 800 becomes 720, while
        // 540 or 1440 stay as measured.
        if (ScreenHeight > 900 && ScreenHeight < 1260) {
            ScreenHeight = 1080;
        } else if (ScreenHeight > 540 && ScreenHeight <= 900) {
            ScreenHeight = 720;
        }

        Lg.d(TAG, "dm.toString : " + dm.toString() + " , screenDpi : " + ScreenDpi);
    }


}
