/*
 * Static helpers for device and app information: an MD5 hex digest, a device ID built from MAC
 * address and serial number, manifest meta-data lookups, reflective reads and writes of
 * android.os.SystemProperties, and a check of the top task's package. The reflective and
 * package-manager lookups catch their exceptions and fall back to an empty string or the caller's
 * default.
 */
package com.pelravo.js_view_app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SystemInfoManager {

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
     * characters in all; null, empty input or a missing MD5 provider gives "". Byte 0x0a masks to
     * 10, prints "a" and is padded to "0a"; byte -1 masks with 0xff to 255 and prints "ff".
     */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getSeldaNixUUID(Context context) {
        // Hashes a fixed prefix joined with getMac and getSerialNumber through MD5Util; a null MAC
        // enters the input as the text null.
        return MD5Util.getStringMd5("SeldanixLauncher" + getMac(context) + getSerialNumber());
    }

    public static String getMac(Context context) {
        // Falls back to the Wi-Fi MAC only when the wired MAC is null or empty, and returns the
        // Wi-Fi result as is.
        String wireMac = Mac.getWireMac(context);
        if (wireMac == null || wireMac.isEmpty()) {
            wireMac = Mac.getWifiMac(context);
        }
        return wireMac;
    }

    public static String getSerialNumber() {
        String serial = "";
        try {
            // Reads ro.serialno through the hidden SystemProperties class by reflection; any
            // failure leaves the empty string.
            Class<?> c =Class.forName("android.os.SystemProperties");
            Method get =c.getMethod("get", String.class);
            serial = (String)get.invoke(c, "ro.serialno");
        }catch (Exception e){
            e.printStackTrace();
        }


        return serial;
    }

    public static int getMetaData(Context context, String key, int def) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA);
            // getInt yields 0 for a missing key, so a missing, zero or negative value returns def,
            // and only positive values pass.
            int value = ai.metaData.getInt(key);
            if(value>0){
                return value;
            } else {
                return def;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return def;
        }
    }

    public static String getMetaData(Context context, String key, String def) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA);
            String value = ai.metaData.getString(key);
            if(TextUtils.isEmpty(value)) {
                return def;
            } else {
                return value;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return def;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static String getProperty(String property, String defaultValue) {
        try {
            Class spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", new Class[]{String.class, String.class});
            String value = (String) method.invoke(spClz, new Object[]{property, defaultValue});

            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static void setProperty(String key, String vaule){
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            String result = (String) set.invoke(c, key, vaule);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("xxxx",e.toString());

        }
    }

    public static Boolean isTopActivity(Context context,String className) {
        if(context == null || className.isEmpty()) return false;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1);
        if (tasksInfo != null && !tasksInfo.isEmpty()) {
            try {
                // Compares against the package name of the top activity in the most recent task; a
                // null context or empty className returns false.
                return className.equals(tasksInfo.get(0).topActivity.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
