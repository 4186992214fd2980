/*
 * Holds the SDK's process-wide state and runs its start-up sequence. init stores the application
 * context and sets up persistent configuration and SystemConfig. It then resolves the package name
 * and splits the decrypted secret into the project, app and channel IDs kept in Constant. Next it
 * serialises a JNIConfig to JSON for the native layer, keeps the returned handle, and starts
 * device and AMS authentication. The static getters fall back to shared preferences or the device
 * while their field is empty, and the instance getters cache device identifiers on the singleton.
 */
package cn.braletor.terminalsdk.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.braletor.terminalsdk.ams.AmsClient;
import cn.braletor.terminalsdk.authen.PUAuthenBaseUrl;
import cn.braletor.terminalsdk.base.config.Constant;
import cn.braletor.terminalsdk.base.config.JNIConfig;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.jni.JNIInterface;
import cn.braletor.terminalsdk.base.jni.JNIRequest;
import cn.braletor.terminalsdk.base.lib.persistent.PersistentConfiguration;
import cn.braletor.terminalsdk.base.lib.secret.HotJarMsgInterface;
import cn.braletor.terminalsdk.base.utils.ActivityProxy;
import cn.braletor.terminalsdk.base.utils.ApolloUtils;
import cn.braletor.terminalsdk.base.utils.Crypt;
import cn.braletor.terminalsdk.base.utils.DeviceUtils;
import cn.braletor.terminalsdk.base.utils.Lg;
import cn.braletor.terminalsdk.base.utils.SharePrefUtils;
import cn.braletor.terminalsdk.bean.HotJarBean;
import cn.braletor.terminalsdk.dl.DlManager;
import cn.braletor.terminalsdk.tms.DeviceAuthMethod;

import com.alibaba.fastjson.JSON;

import java.io.File;

public class CibnBase {

    /**
     * Created on the first getInstance call. The device-ID caches and the hot-jar holders live on
     * this one object.
     */
    private static CibnBase instance;
    private static DeviceUtils deviceUtils;

    public static Context mContext;
    /**
     * Zero until init stores the value returned by InitJNI.
     */
    public static long handleId;        //jni句柄
    public static String cibnAppId;
    public static String cibnTermId;
    /**
     * Written by ChnnelCibn.setPackageName, which may replace it with the name saved in shared
     * preferences.
     */
    public static String packageName;

    private String cibnHid;        //设备标识
    private String devicesId;      //设备ID

    public static final String sdkVersion = "1.0.5.3";    //sdk版本号
    public static final String termOsNam = "android"; // 终端固定值
    public static String termOsVersion = "";
    /**
     * Zero is treated as unset by popTermType.
     */
    public static int termType;
    public static PersistentConfiguration persistentConfig;
    private static final String TAG = "CibnBase";
    public static String getCibnAppId() {
        // Re-reads shared preferences on each call while the value is empty. Once a non-empty
        // value is found, it is cached.
        if(TextUtils.isEmpty(cibnAppId)) {
            cibnAppId = SharePrefUtils.getString("cibnappid_key", "");
        }
        return cibnAppId;
    }

    public static String getCibnTermId() {
        if(TextUtils.isEmpty(cibnTermId)) {
            cibnTermId = SharePrefUtils.getString("cibntermid_key", "");
        }
        return cibnTermId;
    }

    public static Context getContext() {
    	// Before init runs this falls back to the top activity; init later replaces it with the
    	// application context.
    	if(mContext == null) {
    		mContext = ActivityProxy.getTopAcitivty();
    	}
        return mContext;
    }

    public String getCibnHID() {
        if(TextUtils.isEmpty(cibnHid)) {
            cibnHid = DeviceUtils.getInstance().getDeviceId(getContext());
        }
        return cibnHid;
    }

    public String getDevicesID() {
        if(TextUtils.isEmpty(devicesId)) {
            // The term ID is preferred and the hardware ID is the fallback. Once devicesId is
            // non-empty it is never recomputed, so a term ID stored later is ignored while a
            // hardware ID is cached.
            devicesId = getCibnTermId();
            if(TextUtils.isEmpty(devicesId)) {
                devicesId = getCibnHID();
            }
        }
        return devicesId;
    }

    public static DeviceUtils getDeviceUtils() {
        // Builds its own instance through the constructor rather than through
        // DeviceUtils.getInstance().
        if(deviceUtils == null) {
            deviceUtils = new DeviceUtils();
        }
        return deviceUtils;
    }

    public static CibnBase getInstance() {
        if(instance == null) {
            instance = new CibnBase();
        }
        return instance;
    }

    public CibnBase() {
        super();
    }

    public void setIsTest(boolean isTest) {
        PUAuthenBaseUrl.setIsTest(isTest);
    }

    public void setK1New(String k1New) {
        // Null or empty input is ignored, so PUAuthenBaseUrl keeps its previous value.
        if(!TextUtils.isEmpty(k1New)) {
            PUAuthenBaseUrl.setK1New(k1New);
        }
    }

    public void init(Context mContext1, String secret, String key, int termType) {
        Log.i(TAG,"Terminalsdk Version:"+sdkVersion);
        //JNI open
        JNIRequest.getInstance().openSdkState();

        //设置字体不跟随系统字体大小而改变
        Resources res = mContext1.getResources();
        // Only when the scale is not 1, the whole configuration is reset to default values, not
        // just fontScale.
        if (res.getConfiguration().fontScale != 1) {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            newConfig.fontScale = 1;
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
            mContext1.createConfigurationContext(newConfig);
        }

        // Keeps the application context so the static field does not hold the caller's activity.
        mContext = mContext1.getApplicationContext();
        termOsVersion = getSystemVersion();
        Lg.i(TAG, "------context.getName--->>" + mContext1.getClass().getName());
        String globalName = new StringBuilder(".CIBNUTSystemConfig").append(File.separator).append("Global").toString();
        persistentConfig = new PersistentConfiguration(mContext1, globalName, "CIBNID", false, true);
        JNIRequest.getInstance();
        DlManager.getInstance().init(mContext);
        // Must come before setPackageName below. When no name is stored, that method reads the
        // package name through SystemConfig.getContext().
        SystemConfig.initContxt(mContext);
        CibnBase.termType = termType;
        SharePrefUtils.saveInt("TERMTYPE",termType);
        // Saved under the same literal that is passed to Crypt.decrypt below.
        SharePrefUtils.saveString("cibnkey1024",key);
        packageName = ChnnelCibn.setPackageName();
        try {
        	// The decrypted text must split into exactly three '&'-separated fields. For example,
        	// "p1&a2&c3" gives PROJ_ID p1, APP_ID a2 and CHN_ID c3. Any other field count, or an
        	// exception, leaves the Constant values as they were, and init carries on.
        	String[] result = Crypt.decrypt(secret, "cibnkey1024").split("&");
        	if(result.length == 3) {
        		Constant.PROJ_ID = result[0];
        		Constant.APP_ID = result[1];
        		Constant.CHN_ID = result[2];
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        Log.i("CibnBase", "Device start");
        // This local shadows the static deviceUtils field. It is used only for the two MAC lookups
        // below.
        DeviceUtils deviceUtils = new DeviceUtils();
        Log.i("CibnBase", "Device end :" + deviceUtils);
        Constant.VERSION_NAME = getVersionName(mContext);
        JNIConfig config = new JNIConfig();
        // The promus channel comes from the package name through getChannelId, while the decrypted
        // CHN_ID goes to setChnId separately.
        config.setPromusChnid(ChnnelCibn.getChannelId());
        config.setVercode(Constant.getVersionName());
        config.setCachepath(Constant.JNICACHEPATH);
        String databasePath=Constant.DATABASEPATH;
        config.setSldbpath(databasePath);
        Lg.d(TAG,databasePath);
        config.setAvailsize(ApolloUtils.getSDFreeSize());//SD卡可用空间
        String cibnHID = getCibnHID();
        Lg.d(TAG, "deviceId : " + cibnHID);
        config.setDevId(cibnHID);// 设备ID
        config.setChnId(String.valueOf(Constant.CHN_ID));// 渠道ID
        config.setMac(deviceUtils.getLanMac());// 有线
        config.setMac2(deviceUtils.getWlanMac(mContext));// 无线
        config.setAppId(String.valueOf(Constant.APP_ID));// APPID
        config.setProjId(Constant.PROJ_ID);// PROJID
        String classPath= Constant.JNICLASSPATH;
        config.setCallback_class_path(classPath);
        Lg.d("cibnBase", classPath);
        config.setChatmsg_method_name("messageCallback");
        String jniConfigJson = JSON.toJSONString(config);
        Lg.d(TAG, "JNIConfig = " + jniConfigJson);
        JNIInterface jniInterface=JNIInterface.getInstance();
        // The length passed is the JSON's byte count in the platform default charset, not its
        // character count.
        handleId=jniInterface.InitJNI(0, jniConfigJson, jniConfigJson.getBytes().length);
        Lg.d(TAG, "jni handleId = " + handleId);
        // Device and AMS authentication start only after handleId has been stored.
        DeviceAuthMethod.getInstance().deviceAuth();
        AmsClient.getInstance().initAmsAuth(mContext,null);
        SystemConfig.secretVoid();
        SystemConfig.getTID();
        Lg.d(TAG, "---SOS--comcaMgmtGetSover--->>"+ JNIRequest.getInstance().comcaMgmtGetSover());
    }

    /**
     * @description 获取 操作系统版本信息
     * @return 设备的系统版本
     */
    private static String getSystemVersion() {
        // 获取操作系统版本信息
        String osVersion = String.valueOf(Build.VERSION.SDK_INT);
        // Starts from the SDK level and replaces it with the release string. For example, a
        // release of "9" is returned as "9", while a null or empty release falls back to the SDK
        // number. A Throwable leaves the SDK number in place.
        try {
            // 获取操作系统版本信息
            osVersion = Build.VERSION.RELEASE;
            if (osVersion == null || osVersion.equals("")) {
                osVersion = String.valueOf(Build.VERSION.SDK_INT);
            }
        } catch (Throwable e) {
        }
        return osVersion;
    }



    /**
     * 获取版本名
     *
     * @return 当前应用的版本名
     */
    private static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, which leaves Constant.VERSION_NAME null after init.
        return null;
    }

	public static int popTermType() {
		// Zero counts as unset, so the value stored by a previous init is read back. A genuine
		// term type of 0 triggers that read on every call.
		if (termType == 0) {
			termType = SharePrefUtils.getInt("TERMTYPE",0);
		}
		return termType;
	}

    private HotJarBean hotJarBean=null;
    private HotJarMsgInterface hotJarMsgInterface=null;
    /**
     * Stores both holders together; the getters below return exactly what was last passed here.
     */
    public void setHotJarInit(HotJarBean hotJarBean, HotJarMsgInterface hotJarMsgInterface){
        this.hotJarBean=hotJarBean;
        this.hotJarMsgInterface=hotJarMsgInterface;
    }
    public HotJarBean getHotJarBean(){
        return this.hotJarBean;
    }
    public HotJarMsgInterface getHotJarMsgInterface(){
        return this.hotJarMsgInterface;
    }
}
