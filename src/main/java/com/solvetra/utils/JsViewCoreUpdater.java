/*
 * Reads the app's own version code and last update time from PackageManager and caches them in a
 * static field, and builds a version string tagged with the CPU ABI.
 */
package com.solvetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import util.CommonUtils;

final public class JsViewCoreUpdater {
  public static class ApkVersionInfo {

    /**
     * 版本号，比如10
     */
    public int versionCode = 0;
    /**
     * 最后更新时间
     */
    public long lastUpdateTime = 0;
  }

  private static ApkVersionInfo cachedInfo = null;

  /**
   * 版本号 + CPU类型标号
   * 如果没有CPU类型标号，就返回版本号
   * 如果CPU类型是arm64-v8a，给个_a64后缀标识一下
   *
   * @param displayVersion 版本
   * @param abi            CPU类型
   */
  public static String versionWithCpuAbi2(String displayVersion, String abi) {
    // For example, "10" with "arm64-v8a" becomes "10_a64". A null ABI or any other ABI returns the
    // version unchanged, the latter with an error log.
    String rv = displayVersion;
    if (abi == null) {
      return rv;
    }
    if ("arm64-v8a".equals(abi)) {
      rv = CommonUtils.concat(rv, "_a64");
    } else {
      Log.e("JsViewCoreUpdater", "versionWithCpuAbi(): unknown cpuAbi=" + abi);
    }
    return rv;
  }

  /**
   * 读取APK的版本信息
   */
  public static ApkVersionInfo getApkVersionInfo(Context ctx) {

    if (cachedInfo != null) {
      return cachedInfo;
    } else {
      // The cache is set before the lookup, so if getPackageInfo fails the zeroed info stays
      // cached and later calls never retry.
      cachedInfo = new ApkVersionInfo();
    }

    try {
      PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
              PackageManager.GET_META_DATA);
      cachedInfo.lastUpdateTime = info.lastUpdateTime;
      cachedInfo.versionCode = info.versionCode;
    } catch (Exception e) {
      Log.e("JsViewCoreUpdater", "FATAL: getApkVersionInfo failed ", e);
    }
    return cachedInfo;
  }

}
