/*
 * Small static entry points: closeCIBNSDK sends the "closeSDK" request only when the package name
 * contains "cibn", and the two report methods each hand a log task to the ThreadExecutor
 * singleton.
 */
package cn.braletor.terminalsdk.base.utils;

import android.content.Context;

import cn.braletor.terminalsdk.base.CibnBase;
import cn.braletor.terminalsdk.base.config.SystemConfig;
import cn.braletor.terminalsdk.base.jni.HttpRequest;
import cn.braletor.terminalsdk.base.lib.ThreadExecutor;

public class Util {
    public static void closeCIBNSDK() {
        if (CibnBase.getDeviceUtils().getPackageName(SystemConfig.getContext()).contains("cibn")) {
            HttpRequest.getInstance().excute("closeSDK");
        }
    }

    public static void reportInstalledAppInfo(Context context) {
        ThreadExecutor.getInstance().excute(new AppInstallLogTask(context));
    }

    public static void reportAppPermission(Context context) {
        ThreadExecutor.getInstance().excute(new PermissionLogTask(context));
    }
}
