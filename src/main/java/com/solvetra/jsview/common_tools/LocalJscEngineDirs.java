/*
 * Finds and manages the JS engine revisions on disk. The root path is worked out once from the
 * context and the CPU ABI. Each instance points at one revision's base and libs dirs, and the
 * static checks decide whether a revision can be used, deleting it when it cannot. The map
 * sCheckedRevisions is shared by every call and handed to CoreRevisionUtils; each deletion also
 * removes the revision from it.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Per-revision directories of the JS engine ("JSC", the v8 libraries) under the app's files dir,
 * the counterpart of LocalCoreDirs: files/jsview-jsc[_abi]/<revision>/{libs,done}. A core revision
 * links its v8-libs dir to the libs dir of one of these revisions.
 */
public class LocalJscEngineDirs {
  private static final String DIR_JSC = "jsview-jsc";
  private static final String TAG = "LocalJscEngineDirs";

  /**
   * Absolute root path, set on first use and kept for the whole process: with an ABI suffix s it
   * ends in jsview-jsc_s, and with an empty suffix in jsview-jsc.
   */
  private static String sJscDir;
  private static Map<String, TimeBaseSnapshot> sCheckedRevisions = new HashMap<String, TimeBaseSnapshot>();
  private static boolean sCacheExpiredChecked = false;

  private final File mBaseDir;
  private final String mRevision;

  public LocalJscEngineDirs(Context context, String revision) {
    ensureJscDir(context);
    // A null revision still gets a directory, named unknownVersion.
    if (revision == null) {
      revision = "unknownVersion";
    }
    mRevision = revision;
    mBaseDir = new File(sJscDir + "/" + revision);
  }

  private static void ensureJscDir(Context context) {
    if (sJscDir != null) return;
    String abi = SystemInfo.getCpuAbiSuffix();
    String name = abi.isEmpty() ? DIR_JSC : DIR_JSC + "_" + abi;
    sJscDir = new File(context.getFilesDir(), name).getAbsolutePath();
  }

  public static String getRootDirName() {
    return DIR_JSC;
  }

  public static boolean hasRevision(Context context, String revision) {
    ensureJscDir(context);
    if (!CoreRevisionUtils.isDoneCached(sJscDir, revision, sCheckedRevisions)) {
      return false;
    }
    // A done marker alone is not enough, because the libs dir must list at least one entry. When
    // it is missing or empty, the whole revision dir is deleted and dropped from the shared map,
    // so no stale entry is left.
    String[] libs = new File(new LocalJscEngineDirs(context, revision).getDir()).list();
    if (libs == null || libs.length == 0) {
      SentryLogcatAdapter.w(TAG, "Warning: jsc engine expired(" + revision + ")");
      FileUtils.rm(sJscDir + "/" + revision);
      sCheckedRevisions.remove(revision);
      return false;
    }
    return true;
  }

  // only checked once per process when apk changed
  public static void removeForApkChanged(Context context) {
    ensureJscDir(context);
    if (!sCacheExpiredChecked) {
      CoreRevisionUtils.rebuildExpiredCache(context, sJscDir, new LocalDirsDispatcher(context, 1));
      // The flag is set only after the rebuild returns, so if the rebuild throws, the next call
      // tries again.
      sCacheExpiredChecked = true;
    }
  }

  /** Removes every revision that is not marked standalone. */
  public static void cleanFolders(Context context) {
    ensureJscDir(context);
    ArrayList<String> revisions = CoreRevisionUtils.listRevisions(context, sJscDir,
        new LocalDirsDispatcher(context, 0));
    if (revisions == null) return;
    for (String revision : revisions) {
      if (CoreRevisionUtils.isStandaloneDone(sJscDir, revision, sCheckedRevisions)) {
        continue;
      }
      FileUtils.rm(sJscDir + "/" + revision);
      sCheckedRevisions.remove(revision);
    }
  }

  /** A revision is the JSC version number, greater than 0, that is present. */
  public static boolean checkVersion(Context context, Context context1, String revision) {
    try {
      // "12" goes on to hasRevision, while "0" and "-3" return false. "abc", null and values
      // beyond the int range make parseInt throw, and they return false too.
      if (Integer.parseInt(revision) <= 0) return false;
      return hasRevision(context, revision);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static void updateAccessTime(Context context, String revision) {
    ensureJscDir(context);
    CoreRevisionUtils.markUsed(sJscDir, revision, sCheckedRevisions);
  }

  public void linkDirs(String libDir) {
    // The base dir must exist before the libs link is made inside it.
    FileUtils.mkdir(mBaseDir.getAbsolutePath());
    CoreRevisionUtils.linkDirectory(libDir, getDir());
  }

  public void createDirs(boolean remoteDebug) {
    FileUtils.mkdir(getDir());
    if (remoteDebug) {
      // This marker file also makes the libs dir non-empty, which hasRevision requires.
      FileUtils.writeToFile(getDir() + "/use_app_libs", "ready");
    }
  }

  public void createDoneFile(boolean local) {
    CoreRevisionUtils.writeDoneMarker(mBaseDir.getAbsolutePath(), mRevision, local);
    // Records the revision in the shared map that the static checks pass to CoreRevisionUtils.
    sCheckedRevisions.put(mRevision, new TimeBaseSnapshot(0, local));
  }

  public String getDir() {
    return mBaseDir.getAbsolutePath() + "/libs";
  }

  public String getRevision() {
    return mRevision;
  }
}
