/*
 * Finds a JS core for a requested version, first in the local config and then by download, through
 * a CoreConfigManager that is created lazily on first use. A single instance comes from
 * getInstance, and its public methods serialize on one lock object. updateCpuAbi should be called
 * before the first lookup, because the ABI is passed into the manager's constructor and also
 * decides the version key. Core use times go to a CoreUseRecorder, which can later call back into
 * cleanExpireCore to delete old cores.
 */
package com.solvetra.jsview.loader.coreupdater;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solvetra.utils.FileUtils2;
import com.solvetra.utils.NetConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CoreUpdater {
    /**
     * Adds nothing to VersionEntry; askRemoteCore passes it as coreDirs to both the local and the
     * remote lookup.
     */
    public static class Config extends VersionEntry {
    }

    /**
     * askRemoteCore reports stage 5 with step 1 "Init" at the start and step 5 "readyForCopy" once
     * a core is found.
     */
    public interface CoreDownloadCallback {
        void onProgress(int stage, int step, long numBytesReceived,
                        long numBytesTotal, String msg);

        default String toStr() {
            return toString();
        }

        /** Tells of a file locked by another user; a non-null answer lets the caller wait. */
        default Bundle notifyLocked(String action, String path, String file, long sizeBytes, int durationMs) {
            return null;
        }
    }

    /**
     * Set from the first context seen and kept afterwards.
     */
    private Context appContext;
    private String cacheDir; // 私有目录，用于临时缓存
    private String bakDir; // 私有数据目录
    private String cpuAbi;
    /**
     * Lets the first updateCpuAbi call win, even when it passes null.
     */
    private boolean cpuAbiSet = false;
    private CoreConfigManager parser; // JS内核 配置信息管理类
    /**
     * Guards parser and timeRecorder across the public methods.
     */
    private Object lock = new Object(); // 线程安全锁，保护互斥API
    private CoreUseRecorder timeRecorder; // 内核使用时间记录类
    private static CoreUpdater instance = null;

    private CoreUpdater() {
    }

    /**
     * Creates the cache and data directories, builds a new manager and loads its config, returning
     * 0 or the negative code from loadConfigInfo.
     */
    private int initParser(Context context) {
        synchronized (CoreUpdater.class) {
            if (appContext == null)
                appContext = context.getApplicationContext();
            // 在内部存储分配根目录
            cacheDir = appContext.getCacheDir().getAbsolutePath() + "/jsview-coreupdater/";
            FileUtils2.makeDirs(cacheDir, 755);
            bakDir = appContext.getApplicationInfo().dataDir + "/jsview-coreupdater/";
            FileUtils2.makeDirs(bakDir, 755);

            parser = new CoreConfigManager(appContext, bakDir, cacheDir, cpuAbi);
            int ret = parser.loadConfigInfo();
            if (ret < 0) {
                return ret;
            }
        }
        return 0;
    }

    // 单例模式返回
    public static CoreUpdater getInstance() {
        if (instance == null) {
            synchronized (CoreUpdater.class) {
                if (instance == null) {
                    instance = new CoreUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the init failure code, the non-negative result of the local or remote lookup, or
     * -1005 when both lookups fail.
     */
    public int askRemoteCore(Context context, String remoteUrl,
                             NetConfig netConfig,
                             String coreVer,
                             Config coreDirs,
                             CoreDownloadCallback callback) {
        synchronized (lock) {
            if (parser == null) {
                int ret = initParser(context);
                if (ret < 0) {
                    Log.e("JsViewCoreUpdater", "Failed to get ConfigParser.");
                    return ret; // initParser failed
                }
            }

            if (callback != null) {
                callback.onProgress(5, 1, 0, 0, "Init");
            }

            String versionKey = coreVer;
            // For example "1.2.3" with an ABI set becomes "1.2.3_release_build"; a version that
            // already contains "_", or any version while cpuAbi is null, is used as given.
            if (coreVer.indexOf("_") == -1 && cpuAbi != null) {
                versionKey += "_release_build";
            }

            int ret = parser.findLocalConfig(versionKey,
                    coreDirs);
            if (ret >= 0) { // 有匹配的本地版本
                Log.d("JsViewCoreUpdater", "Success to find local core for versoin " + versionKey);
                if (callback != null) {
                    callback.onProgress(5, 5, 0, 0, "readyForCopy");
                }
                return ret;
            }
            // Only reached when no local config matches.
            ret = parser.downloadRemoteConfig(remoteUrl, netConfig,
                    versionKey, coreDirs, callback);
            if (ret >= 0) {
                Log.d("JsViewCoreUpdater",
                        "Success to find remote core for versoin " + versionKey);
                if (callback != null) {
                    callback.onProgress(5, 5, 0, 0, "readyForCopy");
                }
                return ret;
            }
            return -1005;
        }
    }

    /**
     * Requires that parser was already created by an earlier call; CoreUseRecorder calls this
     * while holding its own lock.
     */
    public void cleanExpireCore(ArrayList<String> expireCoreVer) {
        synchronized (lock) {
            parser.cleanExpireCore(expireCoreVer);
        }
    }

    /**
     * Returns the config file's last-modified time from the parser; CoreUseRecorder adds one day
     * to it as a cleanup cutoff.
     */
    public long getApkUpdateTimeStampTime() {
        synchronized (lock) {
            return parser.getConfigFileLastModified();
        }
    }

    public Set<String> getCoreVerSet(Context context) {
        Set<String> set;
        synchronized (lock) {
            if (parser == null) { // init again if needed
                if (initParser(context) < 0) {
                    Log.e("JsViewCoreUpdater",
                            "Failed to get ConfigParser in getCoreVerSet()");
                    return new HashSet<>();
                }
            }
            // Copies the key set so the caller can iterate it outside the lock.
            set = new HashSet<>(parser.configs.keySet());
        }
        return set;
    }

    public void updateCoreUseTimeStamp(Context context,
                                       long currentTimestamp,
                                       String usedCoreVerList,
                                       String usedCoreVerTickList) {

        // The recorder is created once, after parser init has set bakDir, which it uses as its
        // data directory.
        synchronized (lock) {
            if (timeRecorder == null) {
                if (parser == null) {
                    initParser(context);
                }
                timeRecorder = new CoreUseRecorder(context, bakDir);
            }
        }

        // recordUse runs outside the lock, so its possible 15 second sleep does not hold this
        // object's lock.
        Set<String> usableCoreVer = getCoreVerSet(context);
        timeRecorder.recordUse(context, usableCoreVer, currentTimestamp,
                usedCoreVerList, usedCoreVerTickList);
    }

    public void updateCpuAbi(String cpuAbi) {
        if (!this.cpuAbiSet) {
            this.cpuAbi = cpuAbi;
            this.cpuAbiSet = true;
        } else if ((this.cpuAbi == null && cpuAbi != null) ||
                (this.cpuAbi != null && !this.cpuAbi.equals(cpuAbi))) {
            Log.e("JsViewCoreUpdater", "CpuAbi already set, but not match, " +
                    "old=" + this.cpuAbi + ", new=" + cpuAbi);
        }
    }
}
