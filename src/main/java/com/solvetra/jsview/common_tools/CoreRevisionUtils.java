/*
 * Tracks which engine revisions in a cache directory are complete and when they were last used.
 * Each revision lives in engineCache/<revision> and counts as complete once it holds a non-empty
 * "done" or "done_standalone" file. isDoneCached and isStandaloneDone store positive findings in
 * the caller's map as a TimeBaseSnapshot of the marker's modification time plus whether it was
 * standalone, and markUsed refreshes that entry. rebuildExpiredCache wipes the whole cache when
 * the stamp file for the installed app build is absent.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import io.sentry.android.core.SentryLogcatAdapter;

public abstract class CoreRevisionUtils {
    public interface FolderClean {
        void doClean();
    }

    public interface VersionValidChecker {
        boolean hasVersion(Context context, String version);
    }

    /**
     * A symlink is accepted even if it no longer resolves to a directory; anything else is only
     * logged and no link is made.
     */
    public static void linkDirectory(String dir, String target) {
        File targetDir = new File(dir);
        if (targetDir.isDirectory() || FileUtils.isSymlink(targetDir)) {
            FileUtils.ln(dir, target);
        } else {
            SentryLogcatAdapter.e("LocalSdkCacheDirs", "Error: Link target should be type of directory. dir="
                + dir);
        }
    }

    /**
     * path must have a parent component, otherwise getParent returns null and the File constructor
     * throws NullPointerException.
     */
    public static void ensureParentDir(String path) {
        File file = new File(path);
        File parentFile = new File(file.getParent());
        if (!parentFile.exists()) {
            FileUtils.mkdir(file.getParent());
        }
    }

    /**
     * Returns true as soon as revision is a key in doneFlagCache, whatever its standalone flag, so
     * disk is read only on a miss; a null revision is always false.
     */
    public static boolean isDoneCached(String engineCache, String revision, Map<String, TimeBaseSnapshot> doneFlagCache) {
        boolean done = true;
        if (revision == null) {
            done = false;
        } else if (doneFlagCache.containsKey(revision)) {
        } else {
            File cacheDir = new File(engineCache + "/" + revision);
            File doneFile = new File(cacheDir, "done");

            // Standalone is probed first, so when both markers exist the entry is cached with flag
            // true; a zero-length marker counts as absent.
            if (isStandaloneDone(engineCache, revision, doneFlagCache)) {
            } else if (doneFile.exists() && doneFile.isFile() && doneFile.length() != 0) {
                long basetime = doneFile.lastModified();
                doneFlagCache.put(revision, new TimeBaseSnapshot(basetime, false));
            } else {
                done = false;
            }
        }
        return done;
    }

    /**
     * A cached entry answers without touching disk, so a revision first cached from a plain "done"
     * marker keeps returning false; misses are not cached and are re-checked on every call.
     */
    public static boolean isStandaloneDone(String engineCache, String revision, Map<String, TimeBaseSnapshot> doneFlagCache) {
        if (doneFlagCache.containsKey(revision)) {
            TimeBaseSnapshot status = doneFlagCache.get(revision);
            return status.flag;
        } else {
            File cacheDir = new File(engineCache + "/" + revision);
            File standaloneDoneFile = new File(cacheDir, "done_standalone");

            if (standaloneDoneFile.exists() && standaloneDoneFile.isFile() && standaloneDoneFile.length() != 0) {
                long basetime = standaloneDoneFile.lastModified();
                doneFlagCache.put(revision, new TimeBaseSnapshot(basetime, true));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns entry names, not paths, that the filter accepts; a missing or unlistable directory,
     * no accepted entry, or any exception all give null, never an empty list.
     */
    public static ArrayList<String> listRevisions(Context appCtx, String engineCache, VersionValidChecker filter) {
        ArrayList<String> result = null;
        try {
            File dir = new File(engineCache);
            if (dir.exists() && dir.isDirectory()) {
                String[] groupList = dir.list();
                if (groupList == null) {
                    return null;
                }
                ArrayList<String> temp = new ArrayList<String>();
                for (String grp : groupList) {
                    if (filter.hasVersion(appCtx, grp)) {
                        temp.add(grp);
                    }
                }
                result = (temp.size() > 0) ? temp : null;
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e("LocalSdkCacheDirs", "Error: listRevisions failed,", e);
        }
        return result;
    }

    public static void rebuildExpiredCache(Context appCtxt, String cacheDir, FolderClean filter) {
        try {
            String verFlag = "AppVer";
            SystemInfo.ApkVersionInfo appVer = SystemInfo.getApkVersionInfo(appCtxt);
            // The stamp name combines version code and last update time, e.g. versionCode 12 and
            // lastUpdateTime 1700 give AppVer_12_1700, so updating or reinstalling the app makes
            // this lookup miss and triggers the rebuild.
            File ver_file = new File(cacheDir, verFlag + "_" + appVer.versionCode + "_" + appVer.lastUpdateTime);
            if (!ver_file.exists() || !ver_file.isFile() || ver_file.length() == 0) {
                Log.d("LocalSdkCacheDirs", "Removing expired Core cache:" + cacheDir);
                FileUtils.deleteFileWithChecker(cacheDir, new SentryCallbackAdapter(0));
                filter.doClean();
                FileUtils.mkdir(cacheDir);

                // The stamp is written last, so if an earlier step throws, no stamp exists and the
                // next call rebuilds again.
                FileUtils.writeToFile(ver_file.getAbsolutePath(), appVer.versionCode + "_" + appVer.lastUpdateTime);
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e("LocalSdkCacheDirs", "Error: rebuildExpiredCache check failed,", e);
        }
    }

    public static void markUsed(String engineCache, String revision, Map<String, TimeBaseSnapshot> doneCheckedFlag) {
        if (isDoneCached(engineCache, revision, doneCheckedFlag)) {
            String revisionDir = engineCache + "/" + revision;
            boolean standalone = isStandaloneDone(engineCache, revision, doneCheckedFlag);
            // Rewrites the same kind of marker the revision already has, with the revision name as
            // its content.
            writeDoneMarker(revisionDir, revision, standalone);
            // isDoneCached returning true guarantees a map entry for revision, so status is never
            // null here.
            TimeBaseSnapshot status = doneCheckedFlag.get(revision);
            status.baseTime = System.currentTimeMillis();
        }
    }

    /**
     * value becomes the file content and must be non-empty for the done checks to accept the
     * marker.
     */
    public static void writeDoneMarker(String srcDir, String value, boolean standalone) {
        if (standalone) {
            FileUtils.writeToFile(srcDir + "/done_standalone", value);
        } else {
            FileUtils.writeToFile(srcDir + "/done", value);
        }
    }
}
