/*
 * Resolves a requested plugin package to a version directory under the app's plugins_dir and loads
 * its dex into a DexClassLoader, or starts a download or request when no usable version is on
 * disk. Two static maps keyed by package name hold one PluginEntity per plugin, one for normal
 * requests and one for preload requests. loadPlugin registers entities there and queues callbacks
 * on them; loadDexClass or failPendingCallbacks later fires those callbacks once and clears them,
 * and state changes are posted to a main-thread handler. Per-version load times are kept as JSON
 * in SharedPreferences. A retention-based cleanup walks the version directories and deletes
 * versions that are not protected and were not loaded within the window.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.solvetra.pluginbase.PluginBaseInterface;

import dalvik.system.DexClassLoader;

import app.download.DownloadTask;

import charrange.FileUtils2;

import model.PluginEntity;

import request.HintFactory;

import listener.PluginStateListener;

import util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * 插件管理类
 * 用于验证要加载的版本是否存在，如何开始下载插件
 */
public final class PluginManager {

    private static final String TAG = "PluginManager";

    /**
     * Used to build every plugin path from the host app's package name and to open the preferences
     * file below.
     */
    public final Context context;
    /**
     * Holds two JSON strings. "sp_name_plugin_load" maps package to an object of versionCode to
     * last load time in ms. "sp_name_pre_plugin_load" maps package to a single preloaded version
     * code.
     */
    public final SharedPreferences mSharedPreferences;
    /**
     * Static, so it is shared by every PluginManager instance. It is keyed by package name and
     * holds the entity of each non-preload request. registerEntity only inserts when the key is
     * absent, so the first registered entity for a package stays until removeFinishedEntries drops
     * it.
     */
    public static final ConcurrentHashMap pluginMap = new ConcurrentHashMap();
    /**
     * Same layout as pluginMap but for requests whose entity.preload is true. Every lookup picks
     * between the two maps by that flag.
     */
    public static final ConcurrentHashMap preLoadPluginMap = new ConcurrentHashMap();
    public Activity activity;
    public View view;
    /**
     * Screen width relative to a 1280-pixel reference, set in the constructor. For example, a
     * 1920-pixel-wide display gives 1.5.
     */
    public float mRatio = 1.0f;
    /**
     * loadPlugin sends emitEvent and evaluateJsFunction notifications through this. Each call sits
     * inside a try block, so a failure there is logged and does not stop the load.
     */
    public PluginBaseInterface pluginBridgeCallback;
    // 使用缓存线程池(有数量限制 最大Integer.MAX_VALUE)
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public PluginStateListener mDownloadListener;
    public static HintFactory hintFactory = new io.sentry.hints.i(1);
    /** 插件文件保留时长(默认30天)，0关闭 */
    public static long PLUGIN_RETENTION_MILLIS = 30L * 24 * 60 * 60 * 1000;
    /** 无活跃缓存时的延迟清理时间(ms)，默认5分钟 */
    public static long IDLE_CHECK_DELAY_MS = 5 * 60 * 1000;
    /** 是否开启自动清理任务(默认关闭，保留手动清理入口) */
    public static boolean ENABLE_AUTO_CLEANUP = false;
    /**
     * Per-instance guard flipped by compareAndSet in scheduleIdlePluginCleanup, so each manager
     * schedules at most one idle cleanup while it is set.
     */
    public final AtomicBoolean mCleanupScheduled = new AtomicBoolean(false);
    /**
     * Set while cleanupUnusedPlugins is scanning so that overlapping calls for the same manager
     * return at once. The finally block there always clears it, even after an exception.
     */
    public final AtomicBoolean mCleanupRunning = new AtomicBoolean(false);
    /**
     * Created on the main looper; sendStateMessage posts every state message through it.
     */
    public final androidx.core.view.f mainHandler = new androidx.core.view.f(this, Looper.getMainLooper());


    /**
     * Opens the plugin preferences and computes mRatio. It schedules the idle cleanup only when
     * both the auto-cleanup switch is on and retention is positive, since a retention of 0 turns
     * cleanup off.
     */
    public PluginManager(Context context) {
        this.context = context;
        mSharedPreferences = context.getSharedPreferences("sp_name_plugin_load", Context.MODE_PRIVATE);
        mRatio = context.getResources().getDisplayMetrics().widthPixels / 1280.0f;
        if (ENABLE_AUTO_CLEANUP && PLUGIN_RETENTION_MILLIS > 0) {
            Log.d(TAG, "::PluginManager auto schedule idle cleanup, delayMs=" + IDLE_CHECK_DELAY_MS + ", retentionMs=" + PLUGIN_RETENTION_MILLIS);
            scheduleIdlePluginCleanup(IDLE_CHECK_DELAY_MS);
        }
    }

    /**
     * Looks up the entity for the package in the map chosen by preLoad and walks its queued
     * DownloadCallbacks. Each callback's bridge keeps its own cached entity, and an event is
     * emitted only to bridges whose cached entity carries an eventName. Returns silently when the
     * entity is missing or has no callbacks.
     */
    public static void emitLoadStatus(String callbackName, boolean preLoad, int status){
        PluginEntity pluginEntity = getEntity(callbackName, preLoad);
        if (pluginEntity == null || pluginEntity.callbacks == null || pluginEntity.callbacks.size() <= 0){
            return;
        }
        for (DownloadCallback downloadCallback : (ArrayList<DownloadCallback>) pluginEntity.callbacks) {
            PluginEntity cachedEntity = null;
            PluginBridge pluginBridge = downloadCallback.bridge;
            if (preLoad){
                // Preload and normal requests are cached in separate bridge maps, so the lookup
                // must use the same flag as getEntity above.
                cachedEntity = (PluginEntity) pluginBridge.cachedPreEntities.get(callbackName);
            }else{
                cachedEntity = (PluginEntity) pluginBridge.cachedEntities.get(callbackName);
            }
            if (cachedEntity == null || cachedEntity.eventName == null){
                continue;
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("status", status);
                // Status 2 also reports full progress, so the payload becomes
                // {"status":2,"progress":100}. Other statuses send only {"status":n}.
                if(status == 2){
                    obj.put("progress", 100);
                }
                pluginBridge.pluginBase.emitEvent(cachedEntity.eventName, obj.toString());
            } catch (JSONException e){
                // A JSON failure only skips this bridge; the loop continues with the remaining
                // callbacks.
                SentryLogcatAdapter.e("PluginBridge", "emitEvent error.", e);
            }
        }
    }

    /**
     * 发送状态消息
     * @param msgWhat 消息
     * @param entity
     */
    public final void sendStateMessage(int msgWhat, PluginEntity entity){
        // The entity travels as message.obj, and message.what carries the state code (for example
        // 5 after a successful load, or -1 for bad request parameters).
        Message message = new Message();
        message.what = msgWhat;
        message.obj = entity;
        mainHandler.sendMessage(message);
    }

    /**
     * 检查本地是否存在插件文件
     * @param entity 校验实体
     */
    public final JSONObject checkLocalPlugin(PluginEntity entity){
        // Looks in plugins_dir/<packageName>/ for numeric version directories accepted by
        // VersionCodeFileFilter for [versionCodeMin, versionCodeMax] and picks the highest. It
        // then checks that directory with PluginFileFilter modes 3 to 6. It returns JSON with
        // key_dex, key_odex, key_versionCode and an optional key_lib, or null when any step fails.
        File targetPluginFile = null;
        int minVersionCode = entity.versionCodeMin;
        int maxVersionCode = entity.versionCodeMax;
        String packageName = entity.packageName;
        String installName = packageName;
        String pluginPath = PluginConstants.dataDir + context.getPackageName() + File.separator + "plugins_dir" + File.separator + installName;
        File pluginFile = new File(pluginPath);
        // packageName comes from the request, so the canonical-path check rejects names such as
        // "../x" that would resolve outside plugins_dir.
        if (!isWithinPluginsDir(pluginFile)) {
            Log.d(TAG, "::checkLocal pluginPath is outside plugins_dir: " + pluginPath);
            return null;
        }
        // listFiles returns null when the directory does not exist or is not a directory; both
        // cases fall through to a null target below.
        File[] pluginFiles = pluginFile.listFiles(new VersionCodeFileFilter(this, minVersionCode, maxVersionCode));
        if (pluginFiles != null && pluginFiles.length > 0){
            int length = pluginFiles.length;
            int versionCode = 0;
            int maxIndex = 0;
            for(int i=0; i<length; i++){
                // Directory names are parsed as ints here without a catch, so the filter must only
                // pass numeric names.
                int codeNum = Integer.parseInt(pluginFiles[i].getName());
                // Example: listed directories 3, 7 and 5 give versionCode 7 and maxIndex 1.
                // Because versionCode starts at 0, index 0 stays selected when no name is above 0.
                if (codeNum > versionCode){
                    versionCode = codeNum;
                    maxIndex = i;
                }
            }
            if (maxIndex >= 0 && maxIndex < length){
                targetPluginFile = pluginFiles[maxIndex];
            }
        }
        Log.d(TAG,"targetPluginFile = " + targetPluginFile);
        if (targetPluginFile == null){
            return null;
        }
        // Any file matched by mode 3 rejects the whole version directory, even when dex files are
        // present.
        File[] emptyFile = targetPluginFile.listFiles(new PluginFileFilter(this, 3));
        if (emptyFile != null && emptyFile.length > 0){
            Log.d(TAG, "emptyFiles exist. So return");
            return null;
        }
        // At least one mode-4 and one mode-5 match are required. When several match, only the
        // first of each listing is used, so listing order decides which one.
        File[] dexFiles = targetPluginFile.listFiles(new PluginFileFilter(this, 4));
        if (dexFiles == null || dexFiles.length == 0) {
            Log.d(TAG, "dexFiles isn't exist.So return.");
            return null;
        }
        File[] odexFiles = targetPluginFile.listFiles(new PluginFileFilter(this, 5));
        if (odexFiles == null || odexFiles.length == 0){
            Log.d(TAG,"odexFiles isn't exist.So return.");
            return null;
        }
        // Library files are optional. A null or empty listing just omits key_lib, and loadDexClass
        // then builds the loader without a native library path.
        File[] libFiles = targetPluginFile.listFiles(new PluginFileFilter(this, 6));
        try {
            JSONObject retJson = new JSONObject();
            String dexPath = dexFiles[0].getAbsolutePath();
            String optimizedDexPath = odexFiles[0].getAbsolutePath();
            // The version code is returned as the directory name string, not re-parsed to an int.
            String versionCode = targetPluginFile.getName();
            retJson.put("key_dex", dexPath);
            retJson.put("key_odex", optimizedDexPath);
            retJson.put("key_versionCode", versionCode);

            if (libFiles != null && libFiles.length > 0) {
                retJson.put("key_lib", libFiles[0].getAbsolutePath());
            }
            Log.d(TAG, "::checkLocal retJson = " + retJson.toString());
            return retJson;
        } catch (Exception e){
            SentryLogcatAdapter.e(TAG, "::check error.", e);
        }
        return null;
    }

    /**
     * 删除插件的指定版本目录及其加载记录
     * @param packageName
     */
    public final void deletePlugin(String packageName, int versionCode, File file){
        // Deletes the version directory first, then removes that version's key from the load
        // record. The directory is removed even when the record has no entry for it. Any
        // exception, including a corrupt record, is logged and swallowed.
        SharedPreferences sharedPreferences = mSharedPreferences;
        try {
            FileUtils2.deleteRecursively(file);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String spData = sharedPreferences.getString("sp_name_plugin_load","");
            if (!"".equals(spData)){
                JSONObject oldData = new JSONObject(spData);
                if (oldData.has(packageName)){
                    JSONObject versionCodes = oldData.getJSONObject(packageName);
                    if (versionCodes.has(String.valueOf(versionCode))){
                        versionCodes.remove(String.valueOf(versionCode));
                        // getJSONObject returns the object stored inside oldData, so the removal
                        // above is already reflected when oldData is serialized. The record is
                        // only rewritten when the key existed.
                        editor.putString("sp_name_plugin_load", oldData.toString());
                        // commit writes synchronously, so the change is on disk before the method
                        // returns.
                        editor.commit();
                    }
                }
            }
        } catch (Exception e){
            SentryLogcatAdapter.e(TAG, "::delPlugin error.", e);
        }
    }

    /**
     * 删除预下载插件的记录
     * @param packageName
     * @param isDel 是否同时删除插件目录
     */
    public final void deletePreLoadRecord(String packageName, boolean isDel){
        // Removes a package's preload record. When isDel is true, it also deletes
        // plugins_dir/<package>/<recordedVersion>, but only if that directory exists and resolves
        // inside plugins_dir.
        SharedPreferences sharedPreferences = mSharedPreferences;
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String spData = sharedPreferences.getString("sp_name_pre_plugin_load", "");
            Log.d(TAG,"pre_load_plugin_str: "+ spData);
            if (!"".equals(spData)){
                JSONObject oldData = new JSONObject(spData);
                if (oldData.has(packageName)){
                    // getInt throws when the stored value is not a number; the outer catch logs it
                    // and the record is left as it was.
                    int versionCode = oldData.getInt(packageName);
                    if (isDel){
                        String pluginPath = PluginConstants.dataDir + context.getPackageName() + File.separator + "plugins_dir" + File.separator + packageName + File.separator + versionCode;
                        File pluginFile = new File(pluginPath);
                        if (pluginFile.exists() && isWithinPluginsDir(pluginFile)){
                            FileUtils2.deleteRecursively(pluginFile);
                        }
                    }
                    // The record is removed whether or not isDel is set; only the directory
                    // deletion is optional.
                    oldData.remove(packageName);
                    editor.putString("sp_name_pre_plugin_load", oldData.toString());
                    editor.commit();
                }
            }
        } catch (Exception e){
            SentryLogcatAdapter.e(TAG, "::delPreLoadPlugin error.", e);
        }
    }

    /**
     * 开始下载
     * @param entity 下载实体
     */
    public final void startDownload(PluginEntity entity){
        // Rejects a null entity or an empty URL before any path is built, logging instead of
        // throwing.
        if (entity == null || "".equals(entity.downloadUrl)){
            SentryLogcatAdapter.e(TAG, "::download entity is null or downloadUrl is illegal");
            return;
        }
        String downloadUrl = entity.downloadUrl;
        String packageName = entity.packageName;
        int versionCode = entity.versionCode;
        // Example: package "com.a.b" with versionCode 12 downloads into
        // .../plugins_dir/com.a.b/12/ as com.a.b.zip.
        String pluginPath = PluginConstants.dataDir + context.getPackageName() + File.separator + "plugins_dir" + File.separator + packageName + File.separator + versionCode;
        String pluginName = CommonUtils.concat(packageName, ".zip");
        // Both the directory and the archive path must be strict descendants of plugins_dir; a
        // package name with path separators or ".." fails here.
        if (!isWithinPluginsDir(new File(pluginPath)) || !isWithinPluginsDir(new File(pluginPath, pluginName))) {
            SentryLogcatAdapter.e(TAG, "::download plugin path is outside plugins_dir");
            return;
        }
        boolean isPre = entity.preload;
        DownloadTask task = new DownloadTask(downloadUrl, entity.backupUrls, pluginPath, pluginName, isPre, new PluginInstaller(this));
        // The task and its Future are stored on the entity so that cancelPluginTasks can cancel
        // them and describeActiveWork can see a download still running.
        Future future = executor.submit(task);
        entity.downloadTask = task;
        entity.downloadFuture = future;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
     * Requiring the base plus a separator as prefix means plugins_dir itself is rejected and a
     * sibling such as "plugins_dir2" does not match. An IOException is treated as outside.
     */
    private boolean isWithinPluginsDir(File file) {
        try {
            String base = new File(PluginConstants.dataDir + context.getPackageName() + File.separator + "plugins_dir").getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取插件的最新版本
     * @param packageName
     * @return 插件实体
     */
    public final PluginEntity[] getLatestPlugin(String packageName){
        // Builds one entity per recorded version of the package, with versionCode, min and max all
        // set to that version and lastLoadTime taken from the record. The array is sorted with
        // PluginOrderComparator. Returns null when the package has no record or when the stored
        // string is empty or unparsable, because the JSONObject constructor then throws and the
        // catch logs it.
        SharedPreferences sharedPreferences = mSharedPreferences;
        try {
            String spData = sharedPreferences.getString("sp_name_plugin_load","");
            JSONObject oldData = new JSONObject(spData);
            if (oldData.has(packageName)){
                JSONObject versionCodes = oldData.getJSONObject(packageName);
                PluginEntity entity = null;
                Iterator<String> iterator = versionCodes.keys();
                ArrayList<PluginEntity> entityList = new ArrayList<>();
                while(iterator.hasNext()){
                    String versionCode = iterator.next();
                    // optLong yields 0 for a value that is not a number, so such a version gets a
                    // lastLoadTime of 0 instead of failing.
                    long lastTime = versionCodes.optLong(versionCode);
                    entity = new PluginEntity();
                    entity.packageName = packageName;
                    int codeNum = Integer.parseInt(versionCode);
                    entity.versionCode = codeNum;
                    entity.versionCodeMin = codeNum;
                    entity.versionCodeMax = codeNum;
                    entity.lastLoadTime = lastTime;
                    entityList.add(entity);
                }
                PluginEntity[] pluginEntities = new PluginEntity[entityList.size()];
                entityList.toArray(pluginEntities);
                Arrays.sort(pluginEntities, new PluginOrderComparator());
                return pluginEntities;
            }
        } catch (Exception e){
            SentryLogcatAdapter.e(TAG, "::getLatestPlugin error.", e);
        }
        return null;
    }

    /**
     * Prefers the time recorded by loadDexClass. When the record is empty, unparsable or lacks
     * this version, it falls back to the directory's modification time. File.lastModified returns
     * 0 when the directory is missing or unreadable, and cleanupUnusedPlugins treats 0 as a reason
     * to keep the version.
     */
    public final long getPluginVersionLastLoadTime(String packageName, int versionCode, File fallbackDir) {
        long timestamp = 0;
        try {
            SharedPreferences sp = mSharedPreferences;
            String spData = sp.getString("sp_name_plugin_load", "");
            if (!TextUtils.isEmpty(spData)) {
                JSONObject oldData = new JSONObject(spData);
                if (oldData.has(packageName)) {
                    JSONObject versionMap = oldData.getJSONObject(packageName);
                    String key = String.valueOf(versionCode);
                    if (versionMap.has(key)) {
                        timestamp = versionMap.optLong(key);
                        Log.d(TAG, "::getPluginVersionLastLoadTime from SP packageName=" + packageName
                                + ", versionCode=" + versionCode + ", loadTime=" + timestamp);
                        return timestamp;
                    }
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "::getPluginVersionLastLoadTime error.", e);
        }
        timestamp = fallbackDir.lastModified();
        Log.d(TAG, "::getPluginVersionLastLoadTime fallback dir mtime packageName=" + packageName
                + ", versionCode=" + versionCode + ", lastModified=" + timestamp);
        return timestamp;
    }

    /**
     * 获取预下载插件的记录
     * @param packageName
     * @return 预下载插件的版本号, 不存在时返回-1
     */
    public final int getPreLoadPluginRecord(String packageName){
        // Returns the version recorded for a preloaded package, or -1 when there is none. An empty
        // or corrupt record also yields -1, after the parse exception is logged.
        SharedPreferences sharedPreferences = mSharedPreferences;
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String spData = sharedPreferences.getString("sp_name_pre_plugin_load","");
            JSONObject oldData = new JSONObject(spData);
            if (oldData.has(packageName)){
                return oldData.getInt(packageName);
            }
        } catch (Exception e){
            SentryLogcatAdapter.e(TAG, "::getPreLoadPluginRecord error.", e);
        }
        return -1;
    }

    /**
     * 校验cleanup想要使用的是否有冲突
     * @param requestVersion 想要使用的
     * @param packageName 指定包名
     * @return 为null则可以删除
     */
    public final String getProtectionReason(int requestVersion, String packageName) {
        // Checks run in order and the first hit wins: the preload record, then an active normal
        // entry, then an active preload entry. Example: a preload record of 7 protects version 7
        // and returns "preLoadRecord" without looking at the maps.
        int filterVersion = getPreLoadPluginRecord(packageName);
        if (filterVersion == requestVersion) {
            return "preLoadRecord";
        }
        String normalReason = checkActiveEntry(packageName, requestVersion, pluginMap, "normal");
        if (normalReason != null) {
            return normalReason;
        }
        String preLoadReason = checkActiveEntry(packageName, requestVersion, preLoadPluginMap, "preLoad");
        if (preLoadReason != null) {
            return preLoadReason;
        }
        return null;
    }

    /**
     * Only an entry for the same package and exactly the same version protects it, and only while
     * its state is 1 to 6. Example: a normal entry at version 7 in state 5 returns
     * "normalMapActive, state=5", while the same entry in any other state returns null.
     */
    public static String checkActiveEntry(String packageName, int requestVersion, ConcurrentHashMap pluginMapSnapshot, String tag) {
        PluginEntity entity = (PluginEntity) pluginMapSnapshot.get(packageName);
        if (entity != null && entity.versionCode == requestVersion) {
            int state = entity.state;
            if (state == 1
                    || state == 2
                    || state == 3
                    || state == 4
                    || state == 5
                    || state == 6) {
                return tag + "MapActive, state=" + state;
            }
        }
        return null;
    }

    /**
     * Skips when retention is disabled or the delay is negative. The compareAndSet lets only the
     * first caller per manager proceed, which then hands the delay to IdleCleanupRunnable on the
     * shared pool.
     */
    private void scheduleIdlePluginCleanup(long delayMs) {
        if (PLUGIN_RETENTION_MILLIS <= 0) {
            Log.d(TAG, "::scheduleIdlePluginCleanup skip, retention disabled");
            return;
        }
        if (delayMs < 0) {
            Log.d(TAG, "::scheduleIdlePluginCleanup skip, invalid delayMs=" + delayMs);
            return;
        }
        if (!mCleanupScheduled.compareAndSet(false, true)) {
            Log.d(TAG, "::scheduleIdlePluginCleanup skip, already scheduled");
            return;
        }
        Log.d(TAG, "::scheduleIdlePluginCleanup scheduled, delayMs=" + delayMs + ", retentionMs=" + PLUGIN_RETENTION_MILLIS);
        IdleCleanupRunnable cleanupTask = new IdleCleanupRunnable(this, delayMs);
        executor.execute(cleanupTask);
    }

    /**
     * Static and given the manager explicitly so it can be run from a background task. It gives up
     * entirely while any plugin is being checked, downloaded or loaded. Otherwise it visits every
     * plugins_dir/<package>/<version> directory accepted by PluginFileFilter modes 0 and 1. A
     * version is kept when it is protected, has no usable timestamp, or was used after the cutoff;
     * anything else is deleted.
     */
    public static void cleanupUnusedPlugins(PluginManager manager) {
        if (PLUGIN_RETENTION_MILLIS <= 0) {
            Log.d(TAG, "::cleanupUnusedPlugins skip, retention disabled");
            return;
        }
        if (!manager.mCleanupRunning.compareAndSet(false, true)) {
            Log.d(TAG, "::cleanupUnusedPlugins skip, already running");
            return;
        }
        long cleanupStart = System.currentTimeMillis();
        try {
            if (hasActivePluginWork()) {
                Log.d(TAG, "::cleanupUnusedPlugins skip, plugin work in progress");
                return;
            }
            // Example: with now = 3,000,000,000,000 and the default retention of 2,592,000,000,
            // the cutoff is 2,997,408,000,000. A version last loaded at 2,990,000,000,000 falls
            // before it and is removed.
            long expireBefore = System.currentTimeMillis() - PLUGIN_RETENTION_MILLIS;
            String rootPath = PluginConstants.dataDir + manager.context.getPackageName() + File.separator + "plugins_dir";
            Log.d(TAG, "::cleanupUnusedPlugins start, root=" + rootPath + ", retentionMs=" + PLUGIN_RETENTION_MILLIS + ", cutoffTime=" + expireBefore);
            File root = new File(rootPath);
            if (!root.exists()) {
                Log.d(TAG, "::cleanupUnusedPlugins skip, plugins root not exist");
                return;
            }
            File[] packageDirs = root.listFiles(new PluginFileFilter(manager, 0));
            if (packageDirs == null || packageDirs.length == 0) {
                Log.d(TAG, "::cleanupUnusedPlugins skip, no plugin package dirs");
                return;
            }
            int consideredCount = 0;
            int keepProtectedCount = 0;
            int keepRecentCount = 0;
            int deletedCount = 0;
            for (File pkgDir : packageDirs) {
                String pkgName = pkgDir.getName();
                File[] versionFiles = pkgDir.listFiles(new PluginFileFilter(manager, 1));
                if (versionFiles == null || versionFiles.length == 0) {
                    continue;
                }
                for (File verFile : versionFiles) {
                    consideredCount++;
                    String versionName = verFile.getName();
                    // A version name that is not an integer throws here, and the outer catch then
                    // ends the whole pass, leaving later directories unvisited.
                    int versionCode = Integer.parseInt(versionName);
                    String protectedReason = manager.getProtectionReason(versionCode, pkgName);
                    if (protectedReason != null) {
                        keepProtectedCount++;
                        Log.d(TAG, "::cleanupUnusedPlugins keep(protected) packageName=" + pkgName
                                + ", versionCode=" + versionCode + ", reason=" + protectedReason);
                        continue;
                    }
                    long lastLoadTime = manager.getPluginVersionLastLoadTime(pkgName, versionCode, verFile);
                    // A time of 0 or less comes from a missing record combined with an unreadable
                    // directory. Such versions are kept rather than treated as infinitely old.
                    if (lastLoadTime <= 0) {
                        keepRecentCount++;
                        Log.d(TAG, "::cleanupUnusedPlugins keep(invalidTime) packageName=" + pkgName
                                + ", versionCode=" + versionCode
                                + ", lastLoadTime=" + lastLoadTime);
                        continue;
                    }
                    if (lastLoadTime >= expireBefore) {
                        keepRecentCount++;
                        Log.d(TAG, "::cleanupUnusedPlugins keep(withinRetention) packageName=" + pkgName
                                + ", versionCode=" + versionCode
                                + ", lastLoadTime=" + lastLoadTime);
                        continue;
                    }
                    Log.d(TAG, "::cleanupUnusedPlugins remove packageName=" + pkgName
                            + ", versionCode=" + versionCode
                            + ", lastLoadTime=" + lastLoadTime
                            + ", path=" + verFile.getAbsolutePath());
                    // deletePlugin also drops the version's entry from the load record, so a later
                    // scan does not find a stale timestamp.
                    manager.deletePlugin(pkgName, versionCode, verFile);
                    deletedCount++;
                }
            }
            long costMs = System.currentTimeMillis() - cleanupStart;
            Log.i(TAG, "::cleanupUnusedPlugins done, scanned=" + consideredCount
                    + ", protected=" + keepProtectedCount
                    + ", kept=" + keepRecentCount + ", removed=" + deletedCount
                    + ", costMs=" + costMs);
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "::cleanupUnusedPlugins error.", e);
        } finally {
            // Runs on every exit path, including the early returns inside the try, so the next
            // call is not blocked.
            manager.mCleanupRunning.set(false);
        }
    }

    // 是否有插件正在检查、下载或加载
    public static boolean hasActivePluginWork() {
        String normalReason = describeActiveWork(pluginMap, "normal");
        if (normalReason != null) {
            Log.d(TAG, "::hasActivePluginWork true, " + normalReason);
            return true;
        }
        String preLoadReason = describeActiveWork(preLoadPluginMap, "preLoad");
        if (preLoadReason != null) {
            Log.d(TAG, "::hasActivePluginWork true, " + preLoadReason);
            return true;
        }
        return false;
    }

    /**
     * An entry counts as busy in state 1 to 4, or while its download Future has not completed.
     * States 5 and 6 are not counted here, unlike in checkActiveEntry, so loaded plugins do not
     * block cleanup. Only their own version directory is protected.
     */
    public static String describeActiveWork(ConcurrentHashMap pluginMapSnapshot, String tag) {
        for (Object obj : pluginMapSnapshot.values()) {
            PluginEntity entity = (PluginEntity) obj;
            if (entity == null) {
                continue;
            }
            int state = entity.state;
            if (state == 1
                    || state == 2
                    || state == 3
                    || state == 4) {
                return tag + "Map, packageName=" + entity.packageName + ", state=" + state;
            }
            if (entity.downloadFuture != null && !entity.downloadFuture.isDone()) {
                return tag + "Map, packageName=" + entity.packageName + ", downloadFuture running";
            }
        }
        return null;
    }

    /**
     * 取消指定插件的下载任务
     */
    public static void cancelPluginTasks(String pluginName, boolean isPre, boolean isCancel){
        // Scans every entry of the chosen map and matches on entity.packageName rather than the
        // map key. With isCancel, it sets the task's cancelled flag and calls cancel(true) on the
        // Future, which interrupts a running thread. In all cases it drops both references, so
        // describeActiveWork stops seeing the download as running.
        ConcurrentHashMap cacheMap = pluginMap;
        if (isPre){
            cacheMap = preLoadPluginMap;
        }
        Set<String> cachedPackages = cacheMap.keySet();
        if (cachedPackages != null) {
            for (String cachedPack : cachedPackages) {
                PluginEntity cachedEntity = (PluginEntity) cacheMap.get(cachedPack);
                if (cachedEntity.packageName.equals(pluginName)) {
                    if (isCancel) {
                        DownloadTask downloadTask = cachedEntity.downloadTask;
                        if (downloadTask != null) {
                            downloadTask.cancelled = true;
                        }
                        Future future = cachedEntity.downloadFuture;
                        if (future != null) {
                            future.cancel(true);
                        }
                    }
                    cachedEntity.downloadTask = null;
                    cachedEntity.downloadFuture = null;
                }
            }
        }
    }

    /**
     * Drops normal-map entries whose state isFinishedState accepts. ConcurrentHashMap's key set
     * iterates weakly consistently, so removing entries inside the loop does not throw.
     */
    public static void removeFinishedEntries(PluginManager manager) {
        ConcurrentHashMap cacheMap = pluginMap;
        Set<String> cachedPackages = cacheMap.keySet();
        if (cachedPackages != null && cachedPackages.size() > 0) {
            ArrayList<PluginEntity> finishedEntities = new ArrayList<PluginEntity>();
            for (String cachedPack : cachedPackages) {
                PluginEntity cachedEntity = (PluginEntity) cacheMap.get(cachedPack);
                if (isFinishedState(cachedEntity.state)) {
                    cacheMap.remove(cachedEntity.packageName);
                }
            }
        }
    }

    /**
     * Sums bytes over all normal-map entries. Example: entries at 30/100 and 50/200 give
     * {"downloadSize":80,"totalSize":300}; an empty map gives zeros for both.
     */
    public static JSONObject calcDownloadProgress(PluginManager manager) {
        ConcurrentHashMap cacheMap = pluginMap;
        long downloadSize = 0;
        long total = 0;
        if (cacheMap.size() > 0) {
            Set<String> cachedPackages = cacheMap.keySet();
            for (String cachedPack : cachedPackages) {
                PluginEntity cachedPackEntity = (PluginEntity) cacheMap.get(cachedPack);
                downloadSize += cachedPackEntity.downloadSize;
                total += cachedPackEntity.totalSize;
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("downloadSize", downloadSize);
            jsonObject.put("totalSize", total);
        } catch (Exception e) {
        	SentryLogcatAdapter.e(TAG, "::calcDownloadProgress error.", e);
        }
        return jsonObject;
    }

    /**
     * Changes no state and only reports. It returns false as soon as a normal entry is in state 1
     * or 2, and true otherwise, including when the map is empty.
     */
    public static boolean setNotDownloadState(PluginManager manager) {
        boolean notDownload = true;
        ConcurrentHashMap cacheMap = pluginMap;
        if (cacheMap.size() > 0) {
            Set<String> cachedPackages = cacheMap.keySet();
            for (String cachedPack : cachedPackages) {
                PluginEntity cachedPackEntity = (PluginEntity) cacheMap.get(cachedPack);
                if (cachedPackEntity.state == 2 ||
                        cachedPackEntity.state == 1) {
                    notDownload = false;
                    break;
                }
            }
        }
        return notDownload;
    }

    /**
     * Returns true only when every normal entry has a finished state or is in state 5 or 6; an
     * empty map also yields true. It stops at the first entry that fails the test.
     */
    public static boolean setAllFinished(PluginManager manager) {
        boolean allFinished = true;
        ConcurrentHashMap cacheMap = pluginMap;
        if (cacheMap.size() > 0) {
            Set<String> cachedPackages = cacheMap.keySet();
            for (String cachedPack : cachedPackages) {
                PluginEntity cachedPackEntity = (PluginEntity) cacheMap.get(cachedPack);
                if (!isFinishedState(cachedPackEntity.state) &&
                        cachedPackEntity.state != 5 &&
                        cachedPackEntity.state != 6) {
                    allFinished = false;
                    break;
                }
            }
        }
        return allFinished;
    }

    /**
     * Compares against the first 11 entries of PluginConstants.errorCodes. That array must hold at
     * least 11 values, and any entries past the eleventh are never matched.
     */
    public static boolean isFinishedState(int state){
        int[] codes = PluginConstants.errorCodes;
        for (int i = 0; i < 11; i++){
            if (state == codes[i]){
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes deletePath first when it is non-empty, then reports the error to every queued
     * callback and clears the list so each is told only once. The entity itself stays in its map
     * with whatever state the caller set.
     */
    public static void failPendingCallbacks(String callbackName, boolean isPre, int error, String deletePath) {
        if (deletePath != null && !deletePath.isEmpty()) {
            FileUtils2.deleteRecursively(new File(deletePath));
        }
        PluginEntity pluginEntity = getEntity(callbackName, isPre);
        if (pluginEntity != null) {
            ArrayList callbacks = pluginEntity.callbacks;
            if (callbacks != null && callbacks.size() > 0) {
                for (Object callbackObj : callbacks) {
                    DownloadCallback downloadCallback = (DownloadCallback) callbackObj;
                    downloadCallback.onError(callbackName, isPre, error);
                }
                if (pluginEntity.callbacks != null) {
                    pluginEntity.callbacks.clear();
                }
            }
        }
    }

    /**
     * Linear scan of the chosen map returning the first entity whose downloadUrl matches.
     * Iteration order of a ConcurrentHashMap is unspecified, so with duplicate URLs the returned
     * entity is not fixed.
     */
    public static PluginEntity findByDownloadUrl(String downloadUrl, boolean isPre) {
        ConcurrentHashMap entityMap = isPre ? preLoadPluginMap : pluginMap;
        Set<String> packages = entityMap.keySet();
        if (packages == null || packages.size() <= 0) {
            return null;
        }
        for (String pack : packages) {
            PluginEntity pluginEntity = (PluginEntity) entityMap.get(pack);
            if (pluginEntity.downloadUrl.equals(downloadUrl)) {
                return pluginEntity;
            }
        }
        return null;
    }

    /**
     * The key is the package name, passed here as callbackName.
     */
    public static PluginEntity getEntity(String callbackName, boolean isPre){
        PluginEntity pluginEntity = null;
        if (isPre){
            pluginEntity = (PluginEntity) preLoadPluginMap.get(callbackName);
        }else {
            pluginEntity =  (PluginEntity) pluginMap.get(callbackName);
        }
        return pluginEntity;
    }

    /**
     * First registration wins. A later entity for a package already present in the chosen map is
     * not stored, so callers must attach their callbacks to the cached entity instead. Null
     * entities and empty package names are ignored.
     */
    public static void registerEntity(PluginEntity entity){
        ConcurrentHashMap entityMap;
        if (entity == null || "".equals(entity.packageName)){
            return;
        }
        String callbackName = entity.packageName;
        if(entity.preload){
            entityMap = preLoadPluginMap;
        }else{
            entityMap = pluginMap;
        }
        PluginEntity pluginEntity = (PluginEntity) entityMap.get(callbackName);
        if (pluginEntity == null){
            entityMap.put(callbackName, entity);
        }
    }

    /**
     * Returns null when the normal map is empty. Otherwise it returns a list, possibly empty, of
     * entries in a finished state.
     */
    public static ArrayList getFinishedEntities(){
        ConcurrentHashMap cacheMap = pluginMap;
        Set<String> cachedPackages = cacheMap.keySet();
        if (cachedPackages != null && cachedPackages.size() > 0) {
            ArrayList finishedEntities = new ArrayList();
            for (String cachedPack : cachedPackages) {
                PluginEntity cachedPackEntity = (PluginEntity) cacheMap.get(cachedPack);
                //如果插件加载状态为错误、为完成，则客户端需结束插件生命周期
                if (isFinishedState(cachedPackEntity.state)) {
                    finishedEntities.add(cachedPackEntity);
                }
            }
            return finishedEntities;
        }
        return null;
    }

    /**
     * Returns true as soon as a listed entity is null or has loadUi 0 or 1. A null or empty list
     * gives false.
     */
    public static boolean hasUnfinishedEntities(PluginManager manager, ArrayList finishedPlugins){
        if (finishedPlugins != null && !finishedPlugins.isEmpty()) {
            for (Object obj : finishedPlugins) {
                PluginEntity pluginEntity = (PluginEntity) obj;
                if (pluginEntity == null || pluginEntity.loadUi == 0 ||
                        pluginEntity.loadUi == 1){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a DexClassLoader whose parent is the system class loader. If the normal map holds an
     * entity under key, it records the load, posts state 5 and emits status 4. It then fires each
     * queued onSuccess once and starts a follow-up thread. When key is not in the normal map, the
     * loader is created but nothing is recorded or notified.
     */
    public final void loadDexClass(String key, String dexPath, String optimizeDexPath, String libPath){
        Log.d(TAG, "::loadDexClass dexPath = " + dexPath + ",odexDir = " + optimizeDexPath + ",libsDir = " + libPath);
        ClassLoader localClassLoader = ClassLoader.getSystemClassLoader();
        DexClassLoader dexClassLoader;
        // Android 14 refuses dynamically loaded code from files that are still writable, so the
        // dex file is made read-only before the loader opens it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE){ // Android 14+
            File dexFile = new File(dexPath);
            dexFile.setWritable(false);
        }
        // An empty or null libPath passes null as the native library search path, so the plugin
        // gets no extra native libraries.
        if (TextUtils.isEmpty(libPath)) {
            dexClassLoader = new DexClassLoader(dexPath, optimizeDexPath, null, localClassLoader);
        } else {
            dexClassLoader = new DexClassLoader(dexPath, optimizeDexPath, libPath, localClassLoader);
        }
        PluginEntity entity = (PluginEntity) pluginMap.get(key);
        Log.d(TAG, "entity = " + entity);
        if (entity != null) {
            ArrayList downLoadCallbacks = entity.callbacks;
            //更新缓存
            entity.classLoader = dexClassLoader;
            // The same timestamp goes into the entity and the preferences record, so cleanup sees
            // this version as just used.
            long time = System.currentTimeMillis();
            entity.lastLoadTime = time;
            entity.state = 5;
            String packageName = entity.packageName;
            int versionCode = entity.versionCode;
            SharedPreferences sharedPreferences = mSharedPreferences;
            try {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                String sData = sharedPreferences.getString("sp_name_plugin_load","");
                // Merges into the existing record. Example: {"com.a":{"7":T1}} after loading com.a
                // version 8 at time T becomes {"com.a":{"7":T1,"8":T}}; reloading version 7
                // overwrites only T1.
                if (!"".equals(sData)) {
                    JSONObject oldData = new JSONObject(sData);
                    if (oldData.has(packageName)) {
                        oldData.getJSONObject(packageName).put(versionCode + "", time);
                    } else {
                        JSONObject sameData = new JSONObject();
                        sameData.put(versionCode + "", time);
                        oldData.put(packageName, sameData);
                    }
                    editor.putString("sp_name_plugin_load", oldData.toString());
                    editor.commit();
                }
                else {
                    JSONObject sameData = new JSONObject();
                    sameData.put(versionCode + "", time);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(packageName, sameData);
                    editor.putString("sp_name_plugin_load", jsonObject.toString());
                    editor.commit();
                }
            } catch (Exception e){
                // On any failure the whole record is reset to an empty string, dropping load times
                // for every package. Later reads treat that as no record, and cleanup falls back
                // to directory modification times.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sp_name_plugin_load","");
                editor.commit();
                SentryLogcatAdapter.e(TAG, "::recordDexLoadInfo error.", e);
            }
            sendStateMessage(5, entity);
            //更新插件状态
            boolean isPre = entity.preload;
            emitLoadStatus(key, isPre, 4);
            if (downLoadCallbacks != null && downLoadCallbacks.size() > 0) {
                // Callbacks are copied and the list cleared before they run. Each one therefore
                // fires exactly once, and a callback that touches entity.callbacks cannot disturb
                // the loop.
                ArrayList callbackCopy = new ArrayList(downLoadCallbacks);
                if (entity.callbacks != null) {
                    entity.callbacks.clear();
                }
                for (Object callbackObj : callbackCopy) {
                    DownloadCallback callback = (DownloadCallback) callbackObj;
                    callback.onSuccess(key, isPre, dexClassLoader);
                }
            }
            Thread thread = new Thread(new androidx.core.app.l_2(this, key, 3, 0));
            thread.start();
        }
    }

    /**
     * 加载插件入口点
     * @param entity 插件实体
     * @param downloadCallback 回调方法
     * @return
     */
    public final int loadPlugin(PluginEntity entity, DownloadCallback downloadCallback){
        // 获取参数
        String downloadUrl = entity.downloadUrl;
        // Returns -1 for a missing package name or bad version range, -2 when a preload for
        // another version is already cached, 1 when the same preload version is already cached,
        // and 0 otherwise. There are three paths: nothing cached, a cached preload, or a cached
        // normal entry that is either still loading or already loaded.
        String callbackName = entity.packageName;
        String jsCallback = entity.jsCallback;
        String eventName = entity.eventName;
        int minVersionCode = entity.versionCodeMin;
        int maxVersionCode = entity.versionCodeMax;
        boolean isPre = entity.preload;

        if (TextUtils.isEmpty(callbackName)) {
            Log.d(TAG, "packageName is null.");
            // The callback is told synchronously with error -1 and nothing is registered.
            downloadCallback.onError(callbackName, isPre, -1);
            return -1;
        }
        //检查本地缓存
        Log.d(TAG, "pluginMap = " + pluginMap);
        // This loop only logs the contents of the chosen map.
        ConcurrentHashMap cacheMap = pluginMap;
        if (isPre){
            cacheMap = preLoadPluginMap;
        }
        Set<String> cachedPackages = cacheMap.keySet();
        for (String cachedPack : cachedPackages){
            PluginEntity cachedPackEntity = (PluginEntity) cacheMap.get(cachedPack);
            Log.d(TAG,"key = " + cachedPack);
            if (cachedPackEntity != null){
                Log.d(TAG,"pluginEntity packageName = " + cachedPackEntity.packageName);
            } else {
                Log.d(TAG,"pluginEntity is null");
            }
        }
        PluginEntity cachedEntity = getEntity(callbackName, isPre);
        if (cachedEntity == null) { // 本地没有任何版本
            Log.d(TAG, "cachedEntity is null.");
            // The callback is attached before registering, so once the entity is in the map any
            // later loadDexClass or failPendingCallbacks for this package reaches it.
            entity.addCallback(downloadCallback);
            registerEntity(entity);
            // 查看目录下是否存在插件
            JSONObject jsonObject = checkLocalPlugin(entity);
            if (jsonObject == null) { // 不存在任意版本
                Log.d(TAG, "minVersionCode = " + minVersionCode + ",maxVersionCode = " + maxVersionCode);
                // Version choice: (3,9) downloads 9, (0,9) downloads 9, (3,0) downloads 3. (0,0)
                // or an inverted range such as (9,3) is a parameter error.
                if (minVersionCode > 0 && maxVersionCode > 0 && minVersionCode <= maxVersionCode) { //minVersionCode和maxVersionCode都大于0, 下载最大版本(不支持新版本透出)
                    entity.versionCode = maxVersionCode;
                } else if (minVersionCode <= 0 && maxVersionCode > 0) { //minVersionCode为0, maxVersionCode大于0, 下载maxVersionCode
                    entity.versionCode = maxVersionCode;
                } else if (minVersionCode > 0 && maxVersionCode <= 0) { //minVersionCode大于0, maxVersionCode为0, 下载minVersionCode
                    entity.versionCode = minVersionCode;
                } else {
                    Log.d(TAG, "STATE_PLUGIN_REQUEST_PARAMS_ERROR");
                    // The error path sets state -1, posts it, and fails the callback just queued,
                    // which also clears the callback list. The entity stays registered with state
                    // -1.
                    entity.state = -1;
                    sendStateMessage(-1, entity);
                    failPendingCallbacks(callbackName, isPre, -1, null);
                    return -1;
                }
                entity.firstLoad = true;
                //Callback通知
                try{
                    if(eventName != null && !eventName.isEmpty()) { // 事件模式
                        JSONObject obj = new JSONObject();
                        obj.put("status", 1);
                        // firstLoad was just set to true, so this branch always reports code 1.
                        if (entity.firstLoad) {
                            obj.put("code", 1); //第一次加载，下载中
                        } else{
                            obj.put("code", 2); //已经加载过并下载中
                        }
                        pluginBridgeCallback.emitEvent(eventName, obj.toString());
                    } else { // 回调模式
                        if (jsCallback != null && !"".equals(jsCallback)) {
                            JSONObject obj = new JSONObject();
                            obj.put("first_load", entity.firstLoad);
                            pluginBridgeCallback.evaluateJsFunction(jsCallback, obj.toString());
                        }
                    }
                } catch (Exception e){
                    SentryLogcatAdapter.e(TAG, "callback " + jsCallback + " error.", e);
                }
                //进行下载插件
                if (TextUtils.isEmpty(downloadUrl)) {
                    Log.d(TAG, "requestPlugin");
                    new Thread(new TaskDispatcher(this, entity, 0), "JSViewPluginDownload").start();
                } else {
                    Log.d(TAG, "download");
                    String md5 = entity.md5;
                    if (md5 == null || "".equals(md5)) {
                        md5 = FileUtils2.extractMd5(downloadUrl);
                        Log.d(TAG, "downloadUrl contains md5 = " + md5);
                        if (md5 != null && !"".equals(md5)) {
                            entity.md5 = md5;
                        }
                    }
                    startDownload(entity);
                }
            } else { //已经存在该插件中的某个版本
                // A usable version is already on disk, so the paths in jsonObject are handed to
                // LocalPluginLoadTask on the shared pool instead of downloading.
                LocalPluginLoadTask loadDexTask = new LocalPluginLoadTask(this, jsonObject, callbackName, entity, eventName, jsCallback, 1);
                executor.execute(loadDexTask);
            }
        }else { //本地存在插件
            if (isPre){ //当前是预加载请求
                // A duplicate preload of the same version copies the cached state and returns 1,
                // while a different version gets state -12 and returns -2. In both cases the new
                // callback is not queued and will never be called.
                if (cachedEntity.versionCode == entity.versionCode){ //当前预加载任务在下载中
                    Log.d(TAG, "There is a same version cachedPreEntity in downloading");
                    entity.state = cachedEntity.state;
                    return 1;
                }else { //已经存在预下载任务, 但版本不一样
                    Log.d(TAG, "There is a other version cachedPreEntity in downloading");
                    entity.state = -12;
                    return -2;
                }
            }else { // 当前是非预加载请求
                int versionCode = cachedEntity.versionCode;
                DexClassLoader dexClassLoader = cachedEntity.classLoader;
                Log.d(TAG, "dexClassLoader = " + dexClassLoader);
                // A cached entity without a loader is still downloading or loading. The request
                // reports code 1 and joins the cached entity's callbacks, to be answered by
                // loadDexClass or failPendingCallbacks.
                if (dexClassLoader == null) { // 有缓存记录并未加载完成
                    entity.firstLoad = true;
                    //Callback通知
                    try {
                        if(eventName != null && !eventName.isEmpty()) { // 事件模式
                            JSONObject obj = new JSONObject();
                            obj.put("status", 1);
                            if (entity.firstLoad) {
                                obj.put("code", 1);
                            } else{
                                obj.put("code", 2);
                            }
                            pluginBridgeCallback.emitEvent(eventName, obj.toString());
                        } else { // 回调模式
                            if (jsCallback != null && !"".equals(jsCallback)) {
                                JSONObject obj = new JSONObject();
                                obj.put("first_load", entity.firstLoad);
                                pluginBridgeCallback.evaluateJsFunction(jsCallback, obj.toString());
                            }
                        }
                    } catch (Exception e){
                        SentryLogcatAdapter.e(TAG, "callback " + jsCallback + " error.", e);
                    }
                    cachedEntity.addCallback(downloadCallback);
                } else { // 缓存有已经加载记录
                    Log.d(TAG, "listener = " + downloadCallback);
                    // The plugin is already loaded, so the request reports code 2, takes the
                    // cached version and answers at once with the cached loader. The state change
                    // is made on the request entity, not on the cached one.
                    entity.firstLoad = false;
                    //Callback通知
                    try {
                        if(eventName != null && !eventName.isEmpty()) { // 事件模式
                            JSONObject obj = new JSONObject();
                            obj.put("status", 1);
                            if (entity.firstLoad) {
                                obj.put("code", 1);
                            } else{
                                obj.put("code", 2);
                            }
                            pluginBridgeCallback.emitEvent(eventName, obj.toString());
                        } else { // 回调模式
                            if (jsCallback != null && !"".equals(jsCallback)) {
                                JSONObject obj = new JSONObject();
                                obj.put("first_load", entity.firstLoad);
                                pluginBridgeCallback.evaluateJsFunction(jsCallback, obj.toString());
                            }
                        }
                    } catch (Exception e){
                        SentryLogcatAdapter.e(TAG, "callback " + jsCallback + " error.", e);
                    }
                    //更新Entity
                    entity.versionCode = versionCode;
                    entity.state = 5;
                    sendStateMessage(5, entity);
                    downloadCallback.onSuccess(callbackName, isPre, dexClassLoader);
                }
            }
        }
        return 0;
    }
}
