/*
 * Static helpers that gather device and app facts: runtime ABI, package version data, device name
 * strings, MAC addresses, the serial number, and memory and storage totals. They also read and
 * write hidden Android system properties through reflection. packInfoJson combines several of
 * these into one JSON string. Some results and the reflected SystemProperties class and methods
 * are cached in static fields at the end of the class. Each cache is filled on first use and kept
 * for the life of the process.
 */
package com.solvetra.jsview.common_tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import util.CommonUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

public abstract class SystemInfo {
  public static final String TAG = "SystemInfo";

  public static class ApkVersionInfo {
    public int versionCode = 0;
    // 最后更新时间,apk升级/安装过才会被刷新的时间
    public long lastUpdateTime = 0;
  }

  /**
   * Returns "a64" for a 64-bit runtime and "" otherwise. The null start value marks "not yet
   * computed", so the check runs once.
   */
  public static String getCpuAbiSuffix() {
    if (sCpuAbiSuffix != null) {
      return sCpuAbiSuffix;
    }
    if ("arm64-v8a".equals(getCurrentRuntimeABI())) {
      sCpuAbiSuffix = "a64";
    } else {
      // 32位默认不加后缀
      sCpuAbiSuffix = "";
    }
    return sCpuAbiSuffix;
  }

  // runtime环境下生效
  public static String getCurrentRuntimeABI() {
    // A separate flag is needed because null is itself a valid cached answer, meaning not 64-bit.
    if (sCurrentRuntimeABICached) {
      return sCurrentRuntimeABI;
    }

    // Process.is64Bit exists only from API 23. Below that, and in any 32-bit process, the result
    // is null. Any 64-bit process is reported as "arm64-v8a".
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
        android.os.Process.is64Bit()) {
      sCurrentRuntimeABI = "arm64-v8a";
    } else {
      sCurrentRuntimeABI = null;
    }
    sCurrentRuntimeABICached = true;
    CommonUtils.appendAndLog(
        new StringBuilder("current_abi: "), sCurrentRuntimeABI, TAG);
    return sCurrentRuntimeABI;
  }

  /**
   * Not cached, unlike getApkVersionInfo. Returns versionCode as a decimal string, for example
   * "120", or "" if the package lookup fails.
   */
  public static String getApkVersionCode(Context context) {
    String version = "";
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
      version += "" + pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return version;
  }

  /**
   * The object is cached before the lookup. If the lookup throws, the zero-filled object stays
   * cached and every later call returns it.
   */
  public static ApkVersionInfo getApkVersionInfo(Context context) {
    if (sApkVersionInfo != null) {
      return sApkVersionInfo;
    }
    sApkVersionInfo = new ApkVersionInfo();

    try {
      PackageManager pckgManager = context.getPackageManager();
      PackageInfo pInfo = pckgManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      sApkVersionInfo.lastUpdateTime = pInfo.lastUpdateTime;
      sApkVersionInfo.versionCode = pInfo.versionCode;
    } catch (Exception ex) {
      SentryLogcatAdapter.e(TAG, "FATAL: getApkVersionInfo failed ", ex);
    }
    return sApkVersionInfo;
  }

  /**
   * Joins three Build fields with double underscores, giving the form BRAND__MODEL__DEVICE.
   */
  public static String getDeviceType() {
    StringBuilder sb = new StringBuilder()
        .append(Build.BRAND).append("__")
        .append(Build.MODEL).append("__")
        .append(Build.DEVICE);
    return sb.toString();
  }

  /**
   * Prefers the wired MAC and falls back to the Wi-Fi MAC when the wired one is null or empty.
   */
  public static String getMac(Context context) {
    String mac = getWireMac(context);
    if (mac == null || mac.isEmpty()) {
      mac = getWifiMac(context);
    }
    return mac;
  }

  /**
   * Hashes a fixed prefix plus the MAC and serial, so the same device gives the same value while
   * those inputs stay the same. A null MAC is appended as the text "null".
   */
  public static String getNewUUID(Context context) {
    StringBuilder sb = new StringBuilder()
        .append("SeldanixLauncher")
        .append(getMac(context))
        .append(getSerialNumber());
    return com.pelravo.js_view_app.util.MD5Util.getStringMd5(sb.toString());
  }

  /**
   * Reflects on SystemProperties on every call, without using the class caches, and returns "" if
   * any step fails. Method.invoke ignores the receiver argument for a static method.
   */
  public static String getSerialNumber() {
    String serial = "";
    try {
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethod("get", String.class);
      serial = (String) (get.invoke(c, "ro.serialno"));
    } catch (Exception e) {
      e.printStackTrace();
      Log.d(TAG, "getSerialNumber(): err= " + e);
    }
    return serial;
  }

  /**
   * Shares the class cache with setSystemProperty and keeps its own cached get method. Any
   * failure, including errors caught by the outer Throwable block, leaves the result as "".
   */
  public static String getSystemProperty(final String key) {
    String out_value = "";
    try {
      try {
        if (sClassCache_SystemProperties == null) {
          sClassCache_SystemProperties = Class.forName("android.os.SystemProperties");
        }
        if (sFuncCache_getProperty == null) {
          sFuncCache_getProperty = sClassCache_SystemProperties.getMethod("get", String.class);
        }
        out_value = (String)sFuncCache_getProperty.invoke(sClassCache_SystemProperties, key);
      } catch (Exception e) {
        Log.d(TAG, "getSystemProperty() failed...(" + key + ")");
      }
    } catch (Throwable t) {
    }
    return out_value;
  }

  /**
   * totalMem is in bytes, as reported by ActivityManager.MemoryInfo.
   */
  public static long getTotalMemory(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    am.getMemoryInfo(memoryInfo);
    long totMem = memoryInfo.totalMem;
    Log.d(TAG, "Memory total is " + totMem + " Bytes");
    return totMem;
  }

  /**
   * Measures the partition that holds the system root directory, not app or external storage.
   */
  public static long getTotalSpace() {
    long totalSpace = 1;//api低于19时返回1
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      File path = Environment.getRootDirectory();
      StatFs stat = new StatFs(path.getPath());
      totalSpace = (long) stat.getTotalBytes(); // 这个是单位是Byte
    }
    return totalSpace;
  }

  public static String getWifiMac(Context context) {
    return com.solvetra.data_collector_common.SystemInfo.getWifiMacAddress(context);
  }

  public static String getWireMac(Context context) {
    return com.solvetra.data_collector_common.SystemInfo.getMacAddress(context);
  }

  /**
   * Platform falls back from brand to manufacturer to "nothing" when a value is empty or
   * "unknown". If JSON building throws, an empty string is returned.
   */
  public static String packInfoJson(final Context context) {
    String info_string = "";
    try {
      JSONObject pair_json = new JSONObject();

      pair_json.put("device_type", getSystemProperty("ro.product.model") + "_" +
          getSystemProperty("ro.build.product"));
      pair_json.put("manufacturer", getSystemProperty("ro.product.board"));

      String platform = getSystemProperty("ro.product.brand");
      if (platform.isEmpty() || platform.equals("unknown")) {
        platform = getSystemProperty("ro.product.manufacturer");
      }
      if (platform.isEmpty() || platform.equals("unknown")) {
        platform = "nothing";
      }
      pair_json.put("platform", platform);

      pair_json.put("wire_mac", SystemInfo.getWireMac(context));
      pair_json.put("wifi_mac", SystemInfo.getWifiMac(context));

      info_string = pair_json.toString();
    } catch (JSONException e) {
      Log.d(TAG, "Warning: packInfoJson failed");
    }
    return info_string;
  }

  /**
   * Failures are only logged, so callers cannot tell whether the property was written.
   */
  public static void setSystemProperty(final String key, final String value) {
    try {
      if (sClassCache_SystemProperties == null) {
        sClassCache_SystemProperties = Class.forName("android.os.SystemProperties");
      }
      if (sFuncCache_setProperty == null) {
        sFuncCache_setProperty = sClassCache_SystemProperties.getMethod("set", String.class, String.class);
      }
      sFuncCache_setProperty.invoke(sClassCache_SystemProperties, key, value);
    } catch (Exception e) {
      Log.d(TAG, "setSystemProperty() failed...(" + key + ")");
    }
  }


  /**
   * Reflection handles filled lazily by getSystemProperty and setSystemProperty. The class handle
   * is shared by both.
   */
  private static Class<?> sClassCache_SystemProperties = null;
  private static Method sFuncCache_getProperty = null;
  private static Method sFuncCache_setProperty = null;

  private static ApkVersionInfo sApkVersionInfo = null;

  /**
   * Null until getCpuAbiSuffix first runs; afterwards "a64" or "".
   */
  private static String sCpuAbiSuffix = null;
  private static String sCurrentRuntimeABI = null;
  private static boolean sCurrentRuntimeABICached = false;
}
