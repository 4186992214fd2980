/*
 * Keeps a JSON-backed map from version keys to VersionEntry records that say where a JS engine
 * core's v8 and forge native libraries, dex files and JS files live under storeDir, so cached
 * cores can be reused across runs. The constructor wipes the store once per APK install or update.
 * loadConfigInfo should run first: it merges the saved JSON into configs and registers any v8
 * library bundled with the app. downloadRemoteConfig then fetches a version's remote manifest,
 * downloads and unpacks only the artifacts that are not already valid on disk, rewrites the JSON
 * and answers through findLocalConfig. Entries that fail file checks are dropped and the file is
 * re-saved.
 */
package com.solvetra.jsview.loader.coreupdater;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvetra.utils.FileUtils2;
import com.solvetra.utils.HttpClient;
import com.solvetra.utils.JsViewCoreUpdater;
import com.solvetra.utils.NetConfig;
import com.solvetra.jsview.common_tools.ZipUtils;
import util.CommonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods read and mutate the shared configs map without synchronization, so callers must
 * serialize access to one instance.
 */
public final class CoreConfigManager {
    private static final String TAG = "JsViewCoreUpdater";

    public final Context context;
    /**
     * Root of the unpacked cores and of the config and marker files. Paths are built by plain
     * string concatenation, so it must end with a separator.
     */
    public final String storeDir;
    /**
     * Scratch area for archives and extraction; like storeDir it must end with a separator.
     */
    public final String downloadDir;
    /**
     * Passed to JsViewCoreUpdater.versionWithCpuAbi2 to turn plain versions into the ABI-specific
     * keys used in configs and in download URLs.
     */
    public final String abi;
    /**
     * Keys are ABI-qualified versions; entries whose key starts with "v8" carry only v8Ver and
     * v8LibDir, while core entries also hold forgeLibDir, dexDir and jsDir.
     */
    public final HashMap<String, VersionEntry> configs = new HashMap<>();

    public CoreConfigManager(Context context, String storeDir, String downloadDir, String abi) {
        this.context = context;
        this.storeDir = storeDir;
        this.downloadDir = downloadDir;
        this.abi = abi;
        // 检测是否需要清除缓存文件
        try {
            // The marker file name combines versionCode and lastUpdateTime, so reinstalling or
            // updating the APK points at a marker that does not exist yet.
            JsViewCoreUpdater.ApkVersionInfo verInfo = JsViewCoreUpdater.getApkVersionInfo(context);
            File lastVer = new File(storeDir, "AppVer_Parser_" + verInfo.versionCode + "_" + verInfo.lastUpdateTime);
            // A missing or empty marker means the cached cores may belong to a different APK, so
            // the whole store is deleted, recreated and stamped with a fresh marker. Failures are
            // only logged and construction still succeeds.
            if (!lastVer.exists() || !lastVer.isFile() || lastVer.length() == 0) {
                android.util.Log.d(TAG, "Removing service core store:" + storeDir);
                FileUtils2.deleteDir(storeDir);
                FileUtils2.makeDirs(storeDir);
                FileUtils2.writeFile(lastVer.getAbsolutePath(), verInfo.versionCode + "_" + verInfo.lastUpdateTime);
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error: resetCoreStoreWhenApkUpdate check failed,", e);
        }
    }

    /**
     * Returns the modification time of the APK marker file rather than of the JSON config;
     * java.io.File gives 0 when the marker is absent.
     */
    public long getConfigFileLastModified() {
        JsViewCoreUpdater.ApkVersionInfo verInfo = JsViewCoreUpdater.getApkVersionInfo(context);
        File lastVer = new File(storeDir, "AppVer_Parser_" + verInfo.versionCode + "_" + verInfo.lastUpdateTime);
        return lastVer.lastModified();
    }

    /**
     * Looks up a core version, attaches the v8 library directory of the v8 version it depends on,
     * and copies the entry into out only if all its files pass checkLocalFilesValid. Returns -1000
     * for a null out, -1001 when the entry is missing or invalid, and 0 on success.
     */
    public int findLocalConfig(String version, VersionEntry out) {
        if (out == null) {
            Log.e(TAG, "ConfigParser.findLocalConfig() Failed to find local config. input is null.");
            return -1000;
        }
        VersionEntry find = configs.get(version);
        if (find == null) {
            Log.w(TAG, "ConfigParser.findLocalConfig() Failed to find local config. not found.");
            return -1001;
        }
        // The core entry stores only a plain v8 version such as the "v8-59" default, so it is
        // ABI-qualified before looking up the separate v8 entry.
        String v8VerStr = JsViewCoreUpdater.versionWithCpuAbi2(find.v8Ver, abi);
        VersionEntry v8Entry = configs.get(v8VerStr);
        if (v8Entry != null) {
            Log.d(TAG, "Use v8lib=" + v8Entry.v8LibDir + " for core=" + version);
            // This writes into the shared map entry itself, so the saved JSON can pick up this v8
            // directory later. When no v8 entry exists, the old v8LibDir is kept and the validity
            // check below decides.
            find.v8LibDir = v8Entry.v8LibDir;
        } else {
            Log.e(TAG, "V8Ver unknown " + v8VerStr);
        }
        int ret = checkLocalFilesValid(find);
        if (ret < 0) {
            Log.w(TAG, "ConfigParser.findLocalConfig() Failed to check local config. ret=" + ret);
            // 如果检查不通过，则删除此配置，防止污染
            Log.w(TAG, "ConfigParser.findLocalConfig() remove invalid core version " + version);
            // The invalid entry is removed and the JSON rewritten at once, so the next load does
            // not offer the same broken core again.
            configs.remove(version);
            saveConfigInfo(storeDir + "jsview-coreupdate-config.json");
            return -1001;
        }
        // out receives a copy of the entry's fields, so callers do not hold the map's instance.
        out.assign(find);
        Log.i(TAG, "ConfigParser.findLocalConfig() Complete to find config: " + out);
        return 0;
    }

    /**
     * A missing, unreadable or unparsable JSON file is not an error: configs just stays as it was.
     * Only a failed save while registering the bundled v8 makes the result negative.
     */
    public int loadConfigInfo() {
        String configFile = storeDir + "jsview-coreupdate-config.json";
        if (!FileUtils2.exists(configFile)) {
            Log.i(TAG, "ConfigParser.loadConfigInfo() local config file is not exists from: " + configFile);
        } else {
            String jsonStr = FileUtils2.readFile(configFile);
            if (jsonStr == null) {
                Log.w(TAG, "ConfigParser.loadConfigInfo() Failed to read local config info from: " + configFile);
            } else {
                parseLocalConfigInfo(jsonStr);
                Log.i(TAG, "ConfigParser.loadConfigInfo() Success to load local config info from: " + configFile);
            }
        }

        // 继续检测buildin的v8
        String[] v8VersionAndPath = findBuildinV8Version();

        // With no bundled v8 found, ret stays 0 and loading still reports success.
        int ret = 0;
        if (v8VersionAndPath[0] == null) {
            Log.w(TAG, "ConfigParser.loadLocalConfigInfo() Failed to found build in v8, ignore it.");
        } else {
            // Registers or revalidates the bundled v8 and may save the JSON, so the file can
            // change during loading.
            ret = checkAndAddLocalV8LibraryConfig(v8VersionAndPath[0], v8VersionAndPath[1]);
        }

        if (ret < 0) {
            Log.e(TAG, "ConfigParser.loadConfigJson() Failed to load local config json. ret = " + ret);
            return ret;
        } else {
            Log.i(TAG, "ConfigParser.loadConfigJson() Complete to load config json.");
            return 0;
        }
    }

    /**
     * Gson fills a map of VersionEntry from the text, and all its keys overwrite same-named
     * entries already in configs.
     */
    private void parseLocalConfigInfo(String localConfigStr) {
        try {
            Type jsonObjectType = new TypeToken<HashMap<String, VersionEntry>>(){}.getType();
            HashMap<String, VersionEntry> localConfigs = new Gson().fromJson(localConfigStr, jsonObjectType);
            for (String k : localConfigs.keySet()) {
                if (!k.startsWith("v8")) {
                    VersionEntry e = localConfigs.get(k);
                    // Core entries saved without a v8 dependency fall back to "v8-59", so
                    // findLocalConfig always has a v8 version to resolve for them.
                    if (e.v8Ver == null || e.v8Ver.isEmpty()) {
                        e.v8Ver = "v8-59";
                    }
                }
            }
            configs.putAll(localConfigs);
            Log.i(TAG, "ConfigParser.parseLocalConfigInfo() Success to parse local config info.");
        } catch (Exception e) {
            Log.e(TAG, "ConfigParser.parseLocalConfigInfo() Failed to parse local config json(consider as not local file): \n" + localConfigStr, e);
        }
    }

    /**
     * Searches the app's native library directory first and then /system/lib, returning {version,
     * directory} of the first libv8 library with a numeric middle part. Both elements are null
     * when none is found.
     */
    private String[] findBuildinV8Version() {
        String version = null;
        String path = null;
        ApplicationInfo appInfo = context.getApplicationInfo();
        String[] searchDirs = new String[] {
            appInfo.nativeLibraryDir,
            "/system/lib"
        };

        for (String searchDir : searchDirs) {
            boolean hasV8 = false;
            File nativeLibDir = new File(searchDir);
            File[] libs = nativeLibDir.listFiles();
            if (libs != null) {
                for (File lib : libs) {
                    String name = lib.getName();
                    if (name.startsWith("libv8.")) {
                        int sub = -1;
                        try {
                            // Only names with exactly three dot-separated parts count. For example
                            // "libv8.7.so" splits into "libv8", "7" and "so" and yields 7, while
                            // "libv8.so" has two parts and is skipped.
                            String[] parts = name.split("\\.");
                            if (parts.length == 3) {
                                sub = Integer.parseInt(parts[1]);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error: getRevisionFromFileName:", e);
                        }
                        // A non-numeric middle part makes parseInt throw, sub stays -1, and the
                        // scan moves on to the next file.
                        if (sub != -1) {
                            version = CommonUtils.concatInt("", sub);
                            hasV8 = true;
                            path = lib.getParentFile().getAbsolutePath();
                            break;
                        }
                    }
                }
            }
            // Stops at the first directory that had a match, so a library in nativeLibraryDir
            // hides one in /system/lib.
            if (hasV8) {
                break;
            }
        }

        Log.i(TAG, "ConfigParser.findBuildinV8Version() found v8. version=" + version + " path=" + path);
        return new String[] {version, path};
    }

    /**
     * Keeps the entry for the bundled v8 in step with where the library was actually found.
     * Returns 0, or the negative saveConfigInfo result when a needed save fails.
     */
    private int checkAndAddLocalV8LibraryConfig(String version, String path) {
        int ret = 0;
        if (version != null) {
            boolean modify = false;
            String v8Ver = "v8-" + version;
            // The key is the ABI-qualified form of "v8-" plus the found version, matching what
            // findLocalConfig and downloadRemoteConfig look up.
            String v8VerArch = JsViewCoreUpdater.versionWithCpuAbi2(v8Ver, abi);
            VersionEntry entry = configs.get(v8VerArch);
            if (entry != null) {
                File v8LibrarySo = new File(CommonUtils.appendPair(new StringBuilder().append(entry.v8LibDir).append("/libv8."), version, ".so"));
                // The stored entry stays valid only if the library file built from its directory,
                // "libv8.", the version and ".so" exists and that directory equals the one just
                // found; otherwise it is replaced.
                boolean isv8Valid = v8LibrarySo.exists() && v8LibrarySo.getParentFile().getAbsolutePath().equals(path);
                if (!isv8Valid) {
                    Log.w(TAG, "ConfigParser.loadLocalConfigInfo() v8 library missing origin=" + v8LibrarySo.getAbsolutePath());
                    configs.remove(v8VerArch);
                    entry = null;
                    modify = true;
                } else {
                    Log.d(TAG, "build-in v8 path recheck passed");
                }
            }
            // A new entry is added for /system/lib without a file check; any other directory must
            // have every .so file non-empty.
            if (entry == null && version != null && path != null
                    && (path.equals("/system/lib")
                    || checkFilesValid(new File(path), "so") >= 0)) {
                entry = new VersionEntry();
                entry.v8Ver = v8Ver;
                entry.v8LibDir = path;
                configs.put(v8VerArch, entry);
                modify = true;
            }

            // The JSON is rewritten only when an entry was removed or added, so an unchanged,
            // valid entry causes no disk write.
            if (modify) {
                ret = saveConfigInfo(storeDir + "jsview-coreupdate-config.json");
            }
            if (ret < 0) {
                Log.w(TAG, "ConfigParser.loadLocalConfigInfo() Failed to save v8 local config info from: " + storeDir + "jsview-coreupdate-config.json");
            } else {
                Log.i(TAG, "ConfigParser.loadLocalConfigInfo() Success to load local config info from: " + storeDir + "jsview-coreupdate-config.json");
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Serializes the whole configs map, not only the changed entry. Returns -3 when the parent
     * directory cannot be created, -1003 when the write fails and 0 otherwise.
     */
    public int saveConfigInfo(String configFile) {
        int ret = 0;
        final String configDir = FileUtils2.parentPath(configFile);
        if (!FileUtils2.makeDirs(configDir)) {
            Log.w(TAG, "ConfigParser.saveConfigInfo() Failed to mkdir: " + configDir);
            ret = -3;
        } else {
            if (!FileUtils2.writeFile(configFile, new Gson().toJson(configs))) {
                Log.w(TAG, "ConfigParser.saveConfigInfo() Failed to write to : " + configDir);
                ret = -1003;
            } else {
                Log.i(TAG, "ConfigParser.saveConfigInfo() Success to save local config info from: " + configFile);
            }
        }
        return ret;
    }

    /**
     * Returns the first of desiredDir, the app's native library directory and /system/lib that
     * holds every listed file with a size above zero, or null when none does. With an empty list,
     * hasAll stays true and desiredDir is returned as it is.
     */
    public String findLibraryDir(String desiredDir, final String[] filenames) {
        if (filenames == null) {
            Log.w(TAG, "ConfigParser.findFilesDir() Failed to found library libnames is null");
            return null;
        }

        // A null desiredDir becomes "", so the first candidate paths start at "/" followed by the
        // file name.
        if (desiredDir == null) {
            desiredDir = "";
        }

        ApplicationInfo appInfo = context.getApplicationInfo();
        final String[] searchDirs = new String[] { desiredDir, appInfo.nativeLibraryDir, "/system/lib" };
        String libDir = null;
        for (String dir : searchDirs) {
            boolean hasAll = true;
            List<String> filenameSet = new ArrayList<>();
            // Any missing or empty file ends the check for this directory, and the next candidate
            // is tried.
            for (String f : filenames) {
                String fullpath = dir + '/' + f;
                long fileSize = FileUtils2.fileLength(fullpath);
                if (fileSize <= 0) {
                    hasAll = false;
                    break;
                }
                filenameSet.add(f);
            }
            if (filenameSet.size() == filenames.length) {
                hasAll = true;
            }
            if (hasAll) {
                libDir = dir;
                break;
            }
        }
        Log.i(TAG, "ConfigParser.findFilesDir() found library dir=" + libDir);
        return libDir;
    }

    /**
     * Walks the tree recursively. Returns -1002 when a directory cannot be listed, including a
     * path that does not exist, and -1010 for the first matching file of size zero or less. An
     * empty directory passes with 0.
     */
    public static int checkFilesValid(File file, String appendix) {
        File[] files = file.listFiles();
        if (files == null) {
            return -1002;
        }
        for(File f : files) {
            if (f.isDirectory()) {
                int ret = checkFilesValid(f, appendix);
                if (ret < 0) {
                    return ret;
                }
            } else if (appendix == null || f.getName().endsWith(appendix)) {
                long size = FileUtils2.fileLength(f.getAbsolutePath());
                if (size <= 0) {
                    Log.e(TAG, "ConfigParser.checkFileValid() Failed to check local files: " + f.getAbsolutePath()
                            + ". ret=" + size);
                    return -1010;
                }
            }
        }
        return 0;
    }

    /**
     * A core entry counts as usable only if all four directories are set, every file under dexDir
     * and jsDir is non-empty, and every .so file under the v8 and forge directories is non-empty.
     */
    public static int checkLocalFilesValid(VersionEntry entry) {
        if (entry.v8LibDir == null || entry.v8LibDir.isEmpty()
                || entry.forgeLibDir == null || entry.forgeLibDir.isEmpty()
                || entry.dexDir == null || entry.dexDir.isEmpty()
                || entry.jsDir == null || entry.jsDir.isEmpty()) {
            Log.e(TAG, "ConfigParser.checkLocalFilesValid() Failed to check local config: " + entry);
            return -1001;
        }
        // Every failure below is reported as -1001, so callers cannot tell which directory failed.
        String[] contents = { entry.dexDir, entry.jsDir };
        for (String c : contents) {
            if (c == null) {
                return -1012;
            }
            int ret = checkFilesValid(new File(c), null);
            if (ret < 0) {
                Log.e(TAG, "ConfigParser.checkLocalFilesValid() Failed to check local files: " + entry);
                return -1001;
            }
        }
        String[] soLibs = { entry.v8LibDir, entry.forgeLibDir };
        for (String c : soLibs) {
            if (c == null) {
                return -1012;
            }
            int ret = checkFilesValid(new File(c), "so");
            if (ret < 0) {
                Log.e(TAG, "ConfigParser.checkLocalFilesValid() Failed to check local files: " + entry);
                return -1001;
            }
        }

        return 0;
    }

    /**
     * Same test as checkLocalFilesValid, restricted to the .so files under v8LibDir. A null entry
     * returns -1001, which downloadRemoteConfig treats as a v8 that still has to be downloaded.
     */
    public static int checkLocalV8Valid(VersionEntry entry) {
        if (entry == null || entry.v8LibDir == null || entry.v8LibDir.isEmpty()) {
            Log.e(TAG, "ConfigParser.checkLocalV8Valid() Failed to check local config: " + entry);
            return -1001;
        }
        // 需要校验so库
        if (entry.v8LibDir == null) {
            return -1012;
        }
        int ret = checkFilesValid(new File(entry.v8LibDir), "so");
        if (ret < 0) {
            Log.e(TAG, "ConfigParser.checkLocalV8Valid() Failed to check local files: " + entry + " ret=" + ret);
            return -1001;
        }
        return 0;
    }

    /**
     * Makes one core version usable: it fetches the manifest, reuses a valid local v8 and core or
     * downloads what is missing, records the combined entry and saves the JSON, then resolves
     * output through findLocalConfig. Progress is reported as steps 2 to 4 of 5.
     */
    public int downloadRemoteConfig(String baseUrl, NetConfig netConfig, String version,
            final VersionEntry output, CoreUpdater.CoreDownloadCallback listener) {
        byte[] encrypted = {
                104, 117, 118, 115, 119, 63, 53, 54, 116, 106, 127, 121, 111, 117, 115, -127, 62, 116, 126, -120,
                -121, -119, 123, -119, 70, -118, 125, 124, -113, -111, 76, -126, -114, 80, -116, -106, -102, -114, -117,
                -98, 87, -97, -113, -99, -97, -106, -99, -99, 95 };
        // The default base URL is built at run time from the byte array, with each byte lowered by
        // its index before being read as a string.
        for (int i = 0; i < 49; i++) {
            encrypted[i] -= i;
        }
        String defaultBaseUrl = new String(encrypted);
        // A non-empty caller URL replaces the default one.
        if (baseUrl != null && !baseUrl.isEmpty()) {
            Log.d(TAG,"Change server url to " + baseUrl);
        } else {
            baseUrl = defaultBaseUrl;
        }
        // From here on, version is the ABI-qualified key; it is used in the manifest URL, in the
        // consistency check and as the configs key.
        version = JsViewCoreUpdater.versionWithCpuAbi2(version, abi);
        String url = baseUrl + version + (netConfig.coreUpdateSuffix == null ? "" : netConfig.coreUpdateSuffix);
        Log.d(TAG,"download " + url);
        HttpClient client = new HttpClient(url, netConfig);
        StringBuilder json = new StringBuilder();
        // The response body is collected into json, and a negative return means the request
        // failed.
        int ret = client.get(json);
        if(ret < 0){
            Log.e(TAG, "ConfigParser.downloadRemoteConfig() Failed to download jsview config json file.");
            Log.e(TAG, "ConfigParser.downloadRemoteConfig() " + client.getDebugInfo());
            // Transport errors are shifted by -20000 so they stay apart from parse codes; for
            // example, a client result of -3 becomes -20003.
            ret = ret + -20000;
            return ret;
        } else{
            ConfigRoot root = new ConfigRoot();
            int parRet = parseRemoteConfigInfo(json.toString(), baseUrl, root);
            if (parRet < 0) {
                return parRet;
            }
            // The manifest must describe exactly the requested ABI-qualified core, or the call
            // gives up with -8 before any download.
            if (!version.equals(root.core.version)) {
                Log.e(TAG, "ConfigParser.downloadRemoteConfig() " + client.getDebugInfo());
                return -8;
            }
            VersionEntry entry = new VersionEntry();
            String configFile = CommonUtils.appendPair(new StringBuilder(), storeDir, "jsview-coreupdate-config.json");
            String v8Version = JsViewCoreUpdater.versionWithCpuAbi2(root.v8.version, abi);
            VersionEntry v8Entry = configs.get(v8Version);
            // The v8 tarball is downloaded only when no v8 entry exists for this ABI or its .so
            // files fail the check; otherwise the step is reported as already done.
            if (checkLocalV8Valid(v8Entry) < 0) {
                CoreDirs v8Dirs = new CoreDirs();
                int v8Ret = downloadAndParseTarball(netConfig, root, root.v8, v8Dirs, "downJSC", listener);
                if (v8Ret < 0) {
                    Log.e(TAG, "ConfigParser.ensureRemoteTarballs() Failed to ensure remote tarball.");
                    ret = v8Ret;
                    return ret;
                }
                v8Entry = new VersionEntry();
                v8Entry.v8LibDir = v8Dirs.libDir;
                v8Entry.v8Ver = root.v8.version;
                // The new v8 entry goes into the map before the check below, so a broken download
                // can be found there and removed again.
                configs.put(v8Version, v8Entry);
            } else {
                if (listener != null) {
                    listener.onProgress(5, 2, 0, 0, "downJSC");
                }
            }

            // 检测v8是否存在
            int v8ret = checkLocalV8Valid(v8Entry);
            if (v8ret < 0) {
                Log.e(TAG,"ConfigParser.ensureRemoteTarballs() Failed to ensure v8 remote tarball. parsed local config: " + v8Entry + " ret=" + v8ret);
                if (configs.containsKey(v8Version)) {
                    // 删除此配置，防止污染
                    Log.e(TAG, "Error: Detect broken core of version=" + v8Version);
                    configs.remove(v8Version);
                    saveConfigInfo(configFile);
                }
                ret = -1013;
                return ret;
            } else {
                entry.v8LibDir = v8Entry.v8LibDir;
                entry.v8Ver = root.v8.version;
            }

            // A cached core is reused whenever forgeLibDir is set; its dex and JS directories are
            // only checked afterwards with checkLocalFilesValid.
            VersionEntry coreEntry = configs.get(version);
            if (coreEntry == null || coreEntry.forgeLibDir == null || coreEntry.forgeLibDir.isEmpty()) {
                CoreDirs coreDirs = new CoreDirs();
                int coreRet = downloadAndParseTarball(netConfig, root, root.core, coreDirs, "downForge", listener);
                if (coreRet < 0) {
                    Log.e(TAG, "ConfigParser.ensureRemoteTarballs() Failed to ensure remote tarball.");
                    ret = coreRet;
                    return ret;
                }
                coreEntry = new VersionEntry();
                coreEntry.forgeLibDir = coreDirs.libDir;
                coreEntry.dexDir = coreDirs.dexDir;
                coreEntry.jsDir = coreDirs.jsDir;
            } else {
                if (listener != null) {
                    listener.onProgress(5, 3, 0, 0, "downForge");
                }
            }

            // The saved entry combines the v8 directory and version from the v8 step with the
            // forge, dex and JS directories of the core step.
            entry.forgeLibDir = coreEntry.forgeLibDir;
            entry.dexDir = coreEntry.dexDir;
            entry.jsDir = coreEntry.jsDir;

            // 检测entry如果不存在则报错
            if (checkLocalFilesValid(entry) < 0) {
                Log.e(TAG,"ConfigParser.ensureRemoteTarballs() Failed to ensure remote tarball. parsed local config: " + entry);
                if (configs.containsKey(version)) {
                    Log.e(TAG, "Error: Detect broken core of version=" + version);
                    // 删除此配置，防止污染
                    configs.remove(version);
                    saveConfigInfo(configFile);
                }
                ret = -1009;
                return ret;
            } else {
                // On success the entry replaces any older one under this version and the whole map
                // is saved before the final lookup.
                configs.put(version, entry);
                ret = saveConfigInfo(configFile);
                if(ret < 0){
                    Log.e(TAG, "ConfigParser.ensureRemoteTarballs() Failed to save v8 remote config info to: " + configFile);
                    return ret;
                } else {
                    if (listener != null) {
                        listener.onProgress(5, 4, 0, 0, "saveConfig");
                    }
                }
            }
        }
        // The lookup validates the files again and fills output. A -1001 here is reported as
        // -1005, so it can be told apart from a failure of the earlier steps.
        ret = findLocalConfig(version, output);
        if (ret == -1001) {
            ret = -1005;
        }
        return ret;
    }

    /**
     * A slash is added to baseUrl if missing. Relative paths are appended as they are, so
     * "./pkg.zip" under base "base" gives "base/./pkg.zip", while a leading "/" is dropped, so
     * "/pkg.zip" gives "base/pkg.zip". Any other URL is returned unchanged.
     */
    public static String fixRelativeUrl(String baseUrl, String url) {
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        if (url.startsWith("./") || url.startsWith("../")) {
            url = CommonUtils.concat(baseUrl, url);
            CommonUtils.logDebug("fixRelativeUrl url=", url, TAG);
        } else if (url.startsWith("/")) {
            url = CommonUtils.newBuilderWith(baseUrl).append(url.substring(1)).toString();
            CommonUtils.logDebug("fixRelativeUrl url=", url, TAG);
        }
        return url;
    }

    /**
     * The payload sits under a top-level "data" object. A missing object or malformed JSON returns
     * -1, and a Gson failure or a result without core or v8 returns -1006.
     */
    private int parseRemoteConfigInfo(String json, String baseUrl, ConfigRoot outputs) {
        JSONObject object;
        String dataStr = null;
        try {
            object = new JSONObject(json);
            object = object.optJSONObject("data");
            if (object != null) {
                dataStr = object.toString();
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON failed str=" + json);
        }
        if (dataStr == null) {
            return -1;
        }
        ConfigRoot root;
        try {
            root = new Gson().fromJson(dataStr, ConfigRoot.class);
        } catch (Exception e) {
            Log.e(TAG, "ConfigParser.parseRemoteConfigInfo() Failed to parse remote config json.", e);
            return -1006;
        }
        if (root == null || root.core == null || root.v8 == null) {
            Log.e(TAG, "ConfigParser.parseRemoteConfigInfo() Failed to parse remote config json content.");
            return -1006;
        }
        // fix v8 config url
        root.core.url = fixRelativeUrl(baseUrl, root.core.url);
        // Artifact URLs in the manifest may be relative to the server base, so both are made
        // absolute before any download uses them.
        root.v8.url = fixRelativeUrl(baseUrl, root.v8.url);
        // The parsed values are copied into the caller's ConfigRoot, which is left untouched on
        // every failure path.
        outputs.assign(root);
        Log.i(TAG, "ConfigParser.parseRemoteConfigInfo() Success to parse remote config info.");
        return 0;
    }

    /**
     * Downloads one artifact, checks its MD5, unzips it and moves the result to storeDir plus the
     * version, then fills outputs with the directories that hold the artifact's listed .so, .dex
     * and .js files. Returns 0 even if a directory was not found, which leaves that output null
     * for the caller's validity checks.
     */
    public int downloadAndParseTarball(NetConfig netConfig, ConfigRoot root, ConfigRoot.Artifact entry,
            final CoreDirs outputs, String flag, CoreUpdater.CoreDownloadCallback listener) {
        int ret = 0;
        String flavorVersion = entry.version;
        // Only v8 artifacts get the ABI added here; core artifact versions already carry it,
        // because downloadRemoteConfig required root.core.version to match the ABI-qualified
        // request.
        if (flavorVersion.startsWith("v8-")) {
            flavorVersion = JsViewCoreUpdater.versionWithCpuAbi2(flavorVersion, abi);
        }
        String targetDir = downloadDir + flavorVersion + "/";
        // The archive's final name includes the version and MD5, so archives of different builds
        // never share a path.
        String fullpath = downloadDir + flavorVersion + "-" + entry.md5 + "-" + FileUtils2.fileNameFromUrl(entry.url);
        FileUtils2.makeDirs(targetDir);

        HttpClient client = new HttpClient(entry.url, netConfig);
        // The download goes first to a temporary file named after the URL in downloadDir and is
        // moved only after its MD5 matches.
        String tmpPath = CommonUtils.newBuilderWith(downloadDir).append(FileUtils2.fileNameFromUrl(entry.url)).toString();
        File tmp = new File(tmpPath);
        int ret1 = client.get(tmp, listener != null ? new CoreDownloadProgressAdapter(listener, flag) : null, null);
        if(ret1 < 0){
            Log.e(TAG, "ConfigParser.downloadRemoteTarballs() Failed to download jsview config json file.");
            Log.e(TAG, "ConfigParser.downloadRemoteTarballs() " + client.getDebugInfo());
            ret1 = ret1 + -20000;
        } else{
            if (!FileUtils2.checkMd5(tmp.getAbsolutePath(), entry.md5)) {
                Log.e(TAG, "ConfigParser.downloadRemoteTarballs() Failed to check md5 for " + entry.url);
                ret1 = -1;
            } else {
                if (!FileUtils2.moveFile(tmp.getAbsolutePath(), fullpath)) {
                    Log.e(TAG, "ConfigParser.downloadRemoteTarballs() Failed to move to " + fullpath);
                    ret1 = -10;
                } else {
                    Log.i(TAG, "ConfigParser.downloadRemoteTarballs() Success to download " + entry.url);
                    ret1 = 0;
                }
            }
        }
        // Any download, MD5 or move failure is reported as -1006 at this point.
        if (ret1 < 0) {
            Log.e(TAG, "ConfigParser.downloadAndParseRemoteTarball() Failed to download tarball from: " + entry);
            ret = -1006;
            return ret;
        }

        // Extraction goes into downloadDir first, so a failed unzip returns -34 and leaves the
        // installed copy in storeDir untouched.
        ret1 = ZipUtils.unzip(fullpath, targetDir, null);
        if (ret1 < 0) {
            Log.e(TAG, "ConfigParser.downloadAndParseRemoteTarball() Failed to unzip v8 tarball from: " + entry);
            ret = -34;
            return ret;
        }

        // The previous installed copy is deleted just before the move, so a failed move (-10)
        // leaves this version with no files in storeDir.
        String libPath = storeDir + flavorVersion + "/";
        FileUtils2.deleteDir(libPath);
        if (!FileUtils2.moveFile(targetDir, libPath)) {
            Log.e(TAG, "ConfigParser.downloadAndParseRemoteTarball() Failed to move to " + libPath);
            ret = -10;
            return ret;
        }
        // Only the archive is removed; the extracted tree now lives under storeDir.
        FileUtils2.deleteDir(fullpath);

        // 查找文件
        String[] soFilenames = filterFilesBySuffix(".so", entry.files);
        // root.libDir, root.dexDir and root.jsDir are subpaths inside the unpacked tree, and each
        // lookup falls back to the system library locations through findLibraryDir.
        libPath = libPath + root.libDir;
        // If the manifest lists no .so files, the empty list makes findLibraryDir return the
        // joined path unchecked.
        outputs.libDir = findLibraryDir(libPath, soFilenames);

        String[] dexFilenames = filterFilesBySuffix(".dex", entry.files);
        libPath = storeDir + flavorVersion + "/";
        libPath = libPath + root.dexDir;
        outputs.dexDir = findLibraryDir(libPath, dexFilenames);

        String[] jsFilenames = filterFilesBySuffix(".js", entry.files);
        libPath = storeDir + flavorVersion + "/";
        libPath = libPath + root.jsDir;

        outputs.jsDir = findLibraryDir(libPath, jsFilenames);
        Log.i(TAG, "ConfigParser.downloadAndParseRemoteTarball() Success to download and parse " + entry.url);
        return ret;
    }

    /**
     * Suffix matching is a case-sensitive endsWith. Null elements are skipped, and a null array
     * gives an empty result instead of an exception.
     */
    public static String[] filterFilesBySuffix(String suffix, final String[] files) {
        List<String> list = new ArrayList<>();
        if (files == null) {
            return list.toArray(new String[0]);
        }
        for (int i = 0; i < files.length; ++i) {
            if (files[i] != null && files[i].endsWith(suffix)) {
                list.add(files[i]);
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Removes the given keys from configs and saves the map before deleting their directories, so
     * the JSON stops pointing at a directory before it disappears. A failed save is only logged.
     */
    public void cleanExpireCore(ArrayList<String> expireCoreSet) {
        if (expireCoreSet != null && expireCoreSet.size() > 0) {
            for (String e : expireCoreSet) {
                configs.remove(e);
            }
            // save config info filed
            StringBuilder configPathBuilder = new StringBuilder();
            final String configFile = CommonUtils.appendPair(configPathBuilder, storeDir, "jsview-coreupdate-config.json");
            int ret = saveConfigInfo(configFile);
            if (ret < 0) {
                Log.e(TAG, "ConfigParser.cleanExpireCore() Failed to save v8 remote config info to: " + configFile);
            }
            // Each directory is found as storeDir plus the key, which matches the version-named
            // directory that downloadAndParseTarball created for that artifact.
            for (String e : expireCoreSet) {
                final String dir = storeDir + e + "/";
                FileUtils2.deleteDir(dir);
            }
        }
    }

}
