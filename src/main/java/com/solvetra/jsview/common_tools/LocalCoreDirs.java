/*
 * Manages the on-disk layout of core revisions in the app's files directory, with one subdirectory
 * per revision under a root whose name carries the CPU ABI suffix. Static methods resolve that
 * root once through ensureCoreDir and keep a process-wide map of checked revisions, which they
 * share with CoreRevisionUtils; they use it to list, validate and delete revisions. Each instance
 * addresses one revision's dex, odex, js, forge-libs and v8-libs paths. A revision is normally
 * populated by createDirs or linkDirs, optionally linkV8CacheDir, and then createDoneFile, after
 * which hasRevision reports it.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;

import util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import io.sentry.android.core.SentryLogcatAdapter;

public class LocalCoreDirs {
  private static final String DIR_JSVIEWCORE = "jsview-core";
  private static final String FORGE_LIBS_DIR_NAME = "forge-libs/";
  private static final String V8_LIBS_DIR_NAME = "v8-libs/";
  static final String FILE_LINK_V8 = "linkedV8";
  private static final String TAG = "LocalJsViewCoreDirs";

  /**
   * Absolute root path, null until ensureCoreDir first runs; nothing shown resets it, so the root
   * name can only change before that.
   */
  private static String sCoreDir;
  private static String sCoreDirName = DIR_JSVIEWCORE;

  // cache for revisions
  private static Map<String, TimeBaseSnapshot> sCheckedRevisions =
      new HashMap<String, TimeBaseSnapshot>();

  /**
   * Lets removeForApkChanged rebuild the expired cache only once per process.
   */
  private static boolean sCacheExpiredChecked = false;
  private File mBaseDir;
  private String mCoreRevision = null;

  /**
   * v8 revision read lazily from the linkedV8 file by updateAccessTime and reused on later calls.
   */
  private String mV8RevisionCache = null;
  private Context mContext;

  /**
   * The base directory is root/revision; a null revision maps to "unknownVersion" so the instance
   * still has a usable path.
   */
  public LocalCoreDirs(Context context, String coreRevision) {
    ensureCoreDir(context);

    if (coreRevision == null) {
      coreRevision = "unknownVersion"; // no version info
    }
    mContext = context;
    mCoreRevision = coreRevision;
    mBaseDir = new File(sCoreDir + "/" + coreRevision);
  }

  public static boolean matchesForgeLib(File file, String filename) {
    return matchesForgeLibName(file, filename);
  }

  public static void purgeStaleRevisions(Context context) {
    removeStaleRevisions(context);
  }

  public static boolean isValidRevision(Context context, Context context1, String revision) {
    return checkRevisionName(context, context1, revision);
  }

  /**
   * Rejected with an error log once the root is resolved, because sCoreDir would keep the old
   * name; a null or empty name keeps the current one.
   */
  public static void changeRootDirName(String dirName) {
    if (sCoreDir != null) {
      SentryLogcatAdapter.e(TAG, "Error: must before hasRevision() or constructor()");
      return;
    }
    if (dirName != null && !dirName.isEmpty()) {
      sCoreDirName = dirName;
    }
  }
  
  /**
   * Drops the cache entry as well as the files, so a later hasRevision reads the disk again
   * instead of trusting a stale snapshot.
   */
  public static void cleanExpireCache(Context context, String revision) {
    ensureCoreDir(context);
    FileUtils.rm(sCoreDir + "/" + revision);
    sCheckedRevisions.remove(revision);
  }

  /** Ensure the location of core directory is initialized. */
  private static void ensureCoreDir(Context context) {
    if (sCoreDir != null) return;
    // Use a different dir for each cpu abi suffix.
    String abi = SystemInfo.getCpuAbiSuffix();
    // For example, with the default name, a suffix "x86" gives "jsview-core_x86" and an empty
    // suffix gives plain "jsview-core".
    if (abi.isEmpty()) {
      abi = sCoreDirName;
    } else {
      abi = sCoreDirName + "_" + abi;
    }
    sCoreDir = new File(context.getFilesDir(), abi).getAbsolutePath();
  }

  /** Gets last access time for revision */
  public static long getAccessTime(Context context, String revision) {
    // Unlike most entry points this does not call ensureCoreDir, so it relies on an earlier call
    // having set sCoreDir; a revision that is not done returns 0.
    if (CoreRevisionUtils.isDoneCached(sCoreDir, revision, sCheckedRevisions)) {
      return sCheckedRevisions.get(revision).baseTime;
    }
    return 0;
  }
  
  public static long getApkUpdateTimeStampTime(Context context) {
    SystemInfo.ApkVersionInfo versionInfo = SystemInfo.getApkVersionInfo(context);
    // The marker name combines versionCode and lastUpdateTime, so an APK update points at a
    // different file; File.lastModified returns 0 when that file is absent.
    File file = new File(LocalCoreDirs.sCoreDir,
        "AppVer_" + versionInfo.versionCode + "_" + versionInfo.lastUpdateTime);
    long ret = file.lastModified();
    return ret;
  }

  private static String getForgeLibsDirName() {
    // get the runtime target instruction set
    String abiStr = SystemInfo.getCurrentRuntimeABI();
    // With no reported runtime ABI the path falls back to "forge-libs/armeabi-v7a".
    if (abiStr == null) {
      abiStr = "armeabi-v7a";
    }
    return FORGE_LIBS_DIR_NAME + abiStr;
  }

  public static String getRootDirName() {
    return sCoreDirName;
  }

  private static String getV8LibsDirName() {
    // get the runtime target instruction set
    String abiStr = SystemInfo.getCurrentRuntimeABI();
    if (abiStr == null) {
      abiStr = "armeabi-v7a";
    }
    return V8_LIBS_DIR_NAME + abiStr;
  }

  /**
   * A done marker alone is not enough: if the forge libraries are missing, the revision's files
   * and cache entry are removed and false is returned.
   */
  public static boolean hasRevision(Context context, String revision) {
    ensureCoreDir(context);
    boolean ret = CoreRevisionUtils.isDoneCached(sCoreDir, revision, sCheckedRevisions);
    if (ret) {
      LocalCoreDirs localDirs = new LocalCoreDirs(context, revision);
      if (!localDirs.simpleCheckFileValid()) {
        SentryLogcatAdapter.w(TAG, "Warning: core expired(" + revision + ")");
        localDirs.removeLocalFiles();
        sCheckedRevisions.remove(revision);
        return false;
      }
    }

    return ret;
  }
  public static boolean isStandAlone(Context context, String revision) {
    ensureCoreDir(context);
    return CoreRevisionUtils.isStandaloneDone(sCoreDir, revision, sCheckedRevisions);
  }

  /**
   * Only the part before the first underscore must parse as a positive int, so "120_beta" is
   * checked via hasRevision, while "0", "abc" or "_x" (empty prefix) return false.
   */
  private static boolean checkRevisionName(Context context,
                                           Context context1, String revision) {
    try {
      int version;
      if (revision.contains("_")) {
        String noTagVersion = revision.substring(0, revision.indexOf("_"));
        version = Integer.parseInt(noTagVersion);
      } else {
        // throws on wrong revision format
        version = Integer.parseInt(revision);
      }
      if (version <= 0) return false;

      return hasRevision(context, revision);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * Every listed revision that is not marked standalone is deleted from disk and from the cache.
   */
  private static void removeStaleRevisions(Context context) {
    ArrayList<String> localRev = listRevisions(context);
    if (localRev == null) return;

    for (String revString : localRev) {
      if (isStandAlone(context, revString)) {
        continue;
      }
      FileUtils.rm(sCoreDir + "/" + revString);
      sCheckedRevisions.remove(revString);
    }
  }

  /**
   * The file argument is ignored; any name like libforge.<anything>.so matches.
   */
  private static boolean matchesForgeLibName(File unused, String name) {
    return name.startsWith("libforge.") && name.endsWith(".so");
  }

  public static ArrayList<String> listRevisions(Context context) {
    ensureCoreDir(context);
    return CoreRevisionUtils.listRevisions(context, sCoreDir,
                                       new LocalDirsDispatcher(context, 1));
  }

  // only checked once per process when apk changed
  public static void removeForApkChanged(Context context) {
    ensureCoreDir(context);
    if (!sCacheExpiredChecked) {
      CoreRevisionUtils.rebuildExpiredCache(context, sCoreDir,
                                        new LocalDirsDispatcher(context, 0));
      LocalJscEngineDirs.removeForApkChanged(context);
      sCacheExpiredChecked = true;
    }
  }

  /**
   * Builds a fresh layout. Without systemLibrary it creates a real forge-libs directory, and
   * remoteDebug adds a use_app_libs marker that makes getForgeLibsDir return the app's native
   * library dir. With systemLibrary, forge-libs is a link to /system/lib/.
   */
  public void createDirs(boolean remoteDebug, boolean systemLibrary) {
    String coreBaseDir = mBaseDir.getAbsolutePath();

    // The dirs are used for storing unoptimized dex files and .odex files respectively.
    FileUtils.mkdir(coreBaseDir + "/dex");
    FileUtils.mkdir(coreBaseDir + "/odex");

    String jsLink = coreBaseDir + "/js/jsviewcore";
    FileUtils.mkdir(jsLink);

    String libLink = coreBaseDir + "/" + getForgeLibsDirName();

    if (!systemLibrary) {
      FileUtils.mkdir(libLink);
      if (remoteDebug) {
        // use the app's native library dir instead as library search path
        FileUtils.writeToFile(libLink + "/use_app_libs", "ready");
      }
    } else {
      SentryLogcatAdapter.w(TAG, "Warning: use systemlib as forge library, may cause version mismatch error");
      // use system libpath
      CoreRevisionUtils.ensureParentDir(libLink);
      CoreRevisionUtils.linkDirectory("/system/lib/", libLink);
    }
  }

  /**
   * Seeds the cache with base time 0, so hasRevision can see the new revision in this process
   * without rereading the marker.
   */
  public void createDoneFile(boolean local) {
    CoreRevisionUtils.writeDoneMarker(mBaseDir.getAbsolutePath(), mCoreRevision, local);
    sCheckedRevisions.put(mCoreRevision, new TimeBaseSnapshot(0, local));
  }

  public String getDexDir() {
    return mBaseDir.getAbsolutePath() + "/dex";
  }

  public String getForgeLibsDir() {
    String libDirPath = mBaseDir.getAbsolutePath() + "/" + getForgeLibsDirName();
    // check remote debug mode, if set, use the app's native library dir instead
    boolean remoteDebug = new File(CommonUtils.concat(libDirPath,  "/use_app_libs")).exists();
    if (remoteDebug) {
      libDirPath = mContext.getApplicationInfo().nativeLibraryDir;
    }
    return libDirPath;
  }

  public String getJsDir() {
    return mBaseDir.getAbsolutePath() + "/js/jsviewcore";
  }

  public String getOdexDir() {
    return mBaseDir.getAbsolutePath() + "/odex";
  }

  public String getV8LibsDir() {
    String libDirPath = mBaseDir.getAbsolutePath() + "/" + getV8LibsDirName();
    // Follows the same use_app_libs marker rule as getForgeLibsDir, but for the v8-libs path.
    boolean remoteDebug = new File(CommonUtils.concat(libDirPath,  "/use_app_libs")).exists();
    if (remoteDebug) {
      libDirPath = mContext.getApplicationInfo().nativeLibraryDir;
    }
    return libDirPath;
  }

  /**
   * Links existing dex, js and lib directories instead of creating them; only odex is created as a
   * real directory here.
   */
  public void linkDirs(String oatDir, String jsDir, String libDir) {
    String coreBaseDir = mBaseDir.getAbsolutePath();
    FileUtils.mkdir(coreBaseDir);

    // The dirs are used for storing unoptimized dex files and .odex files respectively.
    CoreRevisionUtils.linkDirectory(oatDir, coreBaseDir + "/dex");
    FileUtils.mkdir(coreBaseDir + "/odex");

    String jsLink = coreBaseDir + "/js/jsviewcore";
    CoreRevisionUtils.ensureParentDir(jsLink);
    CoreRevisionUtils.linkDirectory(jsDir, jsLink);

    String libLink = coreBaseDir + "/" + getForgeLibsDirName();
    CoreRevisionUtils.ensureParentDir(libLink);
    CoreRevisionUtils.linkDirectory(libDir, libLink);
  }

  public void linkV8CacheDir(LocalJscEngineDirs localV8Dirs) {
    String v8LibLink = mBaseDir.getAbsolutePath() + "/" + getV8LibsDirName();
    CoreRevisionUtils.ensureParentDir(v8LibLink);

    // An existing link is never replaced. The linkedV8 file written below records the v8 revision
    // that updateAccessTime later reads.
    if ((new File(v8LibLink)).exists()) {
      SentryLogcatAdapter.e(TAG, "Error: v8 link is already set.");
      return;
    }

    CoreRevisionUtils.linkDirectory(localV8Dirs.getDir(), v8LibLink);
    FileUtils.writeToFile(mBaseDir.getAbsolutePath() + "/" + LocalCoreDirs.FILE_LINK_V8,
                          localV8Dirs.getRevision());
  }

  // removes all local files of this revision
  public void removeLocalFiles() {
    FileUtils.rm(mBaseDir.getAbsolutePath());
  }

  // only checks that the forge libraries exist
  public boolean simpleCheckFileValid() {
    // Resolves through getForgeLibsDir, so in remote debug mode it checks the app's native library
    // dir. isDirectory short-circuits before list, which would return null for a non-directory.
    File libs = new File(getForgeLibsDir());
    return (libs.isDirectory() &&
            libs.list(new CacheFileFilter(0)).length > 0);
  }

  // also refreshes the access time of the linked v8 revision
  public void updateAccessTime() {
    // Marks the core revision used first, so a failure to read the v8 revision below only skips
    // the v8 refresh.
    CoreRevisionUtils.markUsed(sCoreDir, mCoreRevision, sCheckedRevisions);
    if (mV8RevisionCache == null || mV8RevisionCache.isEmpty()) {
      // try best to get v8 revision
      try {
        mV8RevisionCache = FileUtils.readToString(mBaseDir.getAbsolutePath() + "/" + FILE_LINK_V8);
        if (mV8RevisionCache == null) {
          SentryLogcatAdapter.e(TAG, "Error: updateAccessTime failed of version=" +
                                mBaseDir.getAbsolutePath() + "/" + FILE_LINK_V8);
          return;
        }
      } catch (Exception e) {
        SentryLogcatAdapter.e(TAG, "Error: Get local v8 failed,", e);
        return;
      }
    }
    
    LocalJscEngineDirs.updateAccessTime(mContext, mV8RevisionCache);
  }
}
