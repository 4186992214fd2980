/*
 * Holds SDK-wide keys, default sizes and storage paths. Several final paths are computed in the
 * static initializer the first time any member is touched. At that moment SystemConfig must
 * already supply a context and DlManager must give its cache directories, and the results never
 * change afterwards. APP_ID, PROJ_ID, CHN_ID and VERSION_NAME are mutable shared statics written
 * from outside. The getters build private app directories, or DlManager cache subdirectories, by
 * name.
 */
package cn.braletor.terminalsdk.base.config;

import android.content.Context;

import cn.braletor.terminalsdk.base.utils.DeviceUtils;
import cn.braletor.terminalsdk.base.utils.PathUtils;
import cn.braletor.terminalsdk.dl.DlManager;

public class Constant {

    public static final float DEFAULT_DESITY = 1.0f;           //默认的基础density
    public static final String SO_UPDATE_CODE = "SO_UPDATE_CODE";
    public static final String JAR_UPDATE_CODE = "JAR_UPDATE_CODE";
    public static final String JAR_UPDATE_RESULT = "JAR_UPDATE_RESULT";
    public static final String JAR_CLASS_NAME = "JAR_CLASS_NAME";
    public static final String JAR_CLASS_NAME_AD = "JAR_CLASS_NAME_AD";
    public static final String JNICACHEPATH = PathUtils.getJniCachePath();   //JNI 使用的缓存目录 *必用
    /**
     * Computed once when the class is first loaded, from the SDK's application context.
     */
    public static final String DATABASEPATH = "/data/data/" + PathUtils.getPackageName(SystemConfig.getContext()) + "/databases/sdk"; //包名 + 路径
    /**
     * Evaluated at class load, so it captures DlManager's data cache directory as it is at that
     * moment.
     */
    public static final String RECOMMENDPATH = DlManager.getInstance().getDataCacheDir().toString();   //频道推荐 缓存位置

    /**
     * Same load-time rule as DATABASEPATH.
     */
    public static final String JNICLASSPATH = PathUtils.getJNICLASSPATHpkName(SystemConfig.getContext()) + "/base/jni/JNIInterface";  //接口回调
    public static final int DEFAULT_SCREEN_WIDTH = 1280;
    public static final String cryptKey = "CRYPT_KEY_PLACEHOLDER";     //jNI key  *** 必用  密钥
    public static final String CIBNTERMID_KEY = "cibntermid_key";    //接口关键字key
    public static final String CIBNAPPID_KEY = "cibnappid_key";  //接口关键字key
    public static String APP_ID = "";           //申请的app id
    public static String PROJ_ID = "";          //项目方id
    public static String CHN_ID = "";              //渠道id
    public static String VERSION_NAME = "";              //app version_name
    public static final String TERMTYPE = "TERMTYPE";
    public static final String CIBN_playerAuthenUrl_KEY = "CIBN_playerAuthenUrl_KEY";
    public static final String CIBN_productUrl_KEY = "CIBN_productUrl_KEY";
    public static final String CIBN_userAuthenUrl_KEY = "CIBN_userAuthenUrl_KEY";
    public static final String CIBN_postLogUrl_KEY = "CIBN_postLogUrl_KEY";
    public static final String CIBN_Url_Kone = "CIBN_Url_Kone";

    public static final String REPORT_NAME = "54007Report";

    public static boolean isFirst = true;
    public static boolean showFirstLevel = false;

    /*地址拼接*/
    public static String getFileLibsDexPath(Context context) {
        // Context.getDir creates the named private directory if it is missing and returns it. The
        // three helpers differ only in the directory name.
        return context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getFileLibsPath(Context context) {
        return context.getDir("Jar", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getFileSoPath(Context context) {
        return context.getDir("libs", Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getVersionName() {
        // Lazy cache: null or empty triggers a lookup through DeviceUtils. If that lookup also
        // yields an empty string, it runs again on the next call.
        if (VERSION_NAME == null || VERSION_NAME.equals("")) {
            VERSION_NAME = DeviceUtils.getInstance().getVersionName(SystemConfig.getContext());
        }
        return VERSION_NAME;
    }

    public static String getDownFileLibsPathS() {
        // The S and J getters resolve fixed subdirectory names through DlManager.getmCacheDir. The
        // Name variants go through getPathNameS and getPathNameJ, so the temporary folder names
        // live only in those two methods.
        return DlManager.getInstance().getmCacheDir("cibnsecretS").toString();
    }

    public static String getDownFileLibsPathJ() {
        return DlManager.getInstance().getmCacheDir("cibnsecretJ").toString();
    }

    public static String getDownFileLibsPathNameJ() {
        return DlManager.getInstance().getmCacheDir(getPathNameJ()).toString();
    }

    public static String getDownFileLibsPathNameS() {
        return DlManager.getInstance().getmCacheDir(getPathNameS()).toString();
    }


    public static String getPathNameS() {
        return "cibntemporaryS";
    }

    public static String getPathNameJ() {
        return "cibntemporaryJ";
    }

}
