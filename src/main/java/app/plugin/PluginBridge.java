/*
 * Gives the page JavaScript-callable methods that parse a JSON plugin config into a PluginEntity
 * and ask PluginManager to download and load it. Results go back to the page either through the
 * config's listener JS function or as an event. LoadPlugin2 and PreLoadPlugin record pending
 * requests in cachedEntities and cachedPreEntities by package name, and DownloadCallback reads and
 * clears them when loading ends. On success, dexClassLoaderCallback builds the plugin's class by
 * reflection and calls its init method with the map from buildInitParams. If that fails,
 * tryRetryOnInitFailure deletes the installed copy and downloads once more before error -10 is
 * reported.
 */
package app.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.solvetra.pluginbase.PluginBaseInterface;

import app.jsview.callbacks.JSViewPluginBridge;

import charrange.FileUtils2;

import model.PluginEntity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * H5 bridge for PluginManager
 */
public final class PluginBridge {
    public final Context context;
    public final Activity activity;
    public final PluginBaseInterface pluginBase;
    public final PluginManager pluginManager;
    // requests from LoadPlugin2, keyed by package name
    public final ConcurrentHashMap cachedEntities = new ConcurrentHashMap();
    // requests from PreLoadPlugin, keyed by package name
    public final ConcurrentHashMap cachedPreEntities = new ConcurrentHashMap();

    /**
     * The JSViewPluginBridge becomes pluginBase, the only route by which results, events and stats
     * data reach the page.
     */
    public PluginBridge(Context context, Activity activity, JSViewPluginBridge iSJBridge, PluginManager pluginManager2) {
        this.context = context;
        this.activity = activity;
        pluginBase = iSJBridge;
        pluginManager = pluginManager2;
    }

    @JavascriptInterface
    public void LoadPlugin(String pluginConfig) {
        // With a null event name, every result of this load goes to the config's "listener"
        // function instead of an event.
        LoadPlugin2((String) null, pluginConfig);
    }

    @JavascriptInterface
    public void LoadPlugin2(String eventName, String pluginConfig) {
        PluginEntity pluginEntity;
        final PluginBaseInterface jsViewPluginBridge = pluginBase;
        final ConcurrentHashMap entities = cachedEntities;
        PluginManager pluginManager = this.pluginManager;
        String pluginManagerVersion = "1.3.16";
        Log.d("PluginBridge", "pluginManagerVersion = " + pluginManagerVersion);
        String packageName;
        int targetVersionCode, targetVersionCodeMax;
        PluginEntity pluginEntity2;
        try {
            Log.d("PluginBridge", "::parseEntity jsonStr = " + pluginConfig);
            // Missing keys give "" or 0 through optString and optInt, so only a JSON error or a
            // bad backup URL entry reaches the catch. In that case no callback is sent at all.
            JSONObject json = new JSONObject(pluginConfig);
            String name = json.optString("name");
            packageName = json.optString("packageName");
            String pluginVersion = json.optString("version");
            targetVersionCode = json.optInt("versionCodeMin");
            targetVersionCodeMax = json.optInt("versionCodeMax");
            String marketCode = jsViewPluginBridge.getMarketCode();
            String downloadUrl = json.optString("downloadUrl");
            JSONArray backupUrls = json.optJSONArray("backupDownloadUrl");
            String[] urlArr;
            if (backupUrls != null) {
                urlArr = new String[backupUrls.length()];
                for (int i = 0; i < backupUrls.length(); i++) {
                    urlArr[i] = backupUrls.getString(i);
                }
            } else {
                urlArr = null;
            }
            String bridgeName2 = json.optString("bridgeName");
            String className = json.optString("className");
            String initMethod = json.optString("initMethod");
            String jsCallback = json.optString("listener");
            String jsCallback2 = json.optString("listener2");
            boolean debug = json.optBoolean("debug");
            String md5 = json.optString("md5");
            // When the config has no "md5", FileUtils2.extractMd5 takes it from the download URL.
            if (md5.isEmpty()) {
                md5 = FileUtils2.extractMd5(downloadUrl);
                Log.d("PluginBridge", "downloadUrl contains md5 = " + md5);
            }
            pluginEntity2 = new PluginEntity();
            pluginEntity2.eventName = eventName;
            pluginEntity2.name = name;
            pluginEntity2.packageName = packageName;
            pluginEntity2.version = pluginVersion;
            pluginEntity2.versionCodeMin = targetVersionCode;
            pluginEntity2.versionCodeMax = targetVersionCodeMax;
            pluginEntity2.downloadUrl = downloadUrl;
            pluginEntity2.backupUrls = urlArr;
            pluginEntity2.bridgeName = bridgeName2;
            pluginEntity2.className = className;
            pluginEntity2.initMethod = initMethod;
            pluginEntity2.jsCallback = jsCallback;
            pluginEntity2.jsCallback2 = jsCallback2;
            pluginEntity2.md5 = md5;
            pluginEntity2.marketCode = marketCode;
            pluginEntity2.debug = debug;
            pluginEntity2.preload = false;
            // A loadUI value outside 0 to 2, for example 7 or -1, becomes 0.
            int loadUi = json.optInt("loadUI", 0);
            if (loadUi >= 0 && loadUi <= 2) {
                pluginEntity2.loadUi = loadUi;
            } else {
                pluginEntity2.loadUi = 0;
            }
            pluginEntity = pluginEntity2;
        } catch (Exception e) {
            SentryLogcatAdapter.e("PluginBridge", "::parseEntity error.", e);
            pluginEntity = null;
        }
        if (pluginEntity == null) {
            Log.d("PluginBridge", "requestEntity is null. So return.");
            return;
        }
        String packageName2 = pluginEntity.packageName;
        // The pending entry is read before the debug and "-1" branches, so the duplicate check
        // further down sees the state from before this call.
        PluginEntity cachedEntity = (PluginEntity) entities.get(packageName2);
        // Debug configs never download. initPluginImmediately uses an already loaded class loader,
        // or this app's own one, and reports straight away.
        if (pluginEntity.debug) {
            initPluginImmediately(pluginEntity);
            entities.remove(packageName2);
            return;
        } else if ("-1".equals(pluginEntity.version)) {
            // "-1" asks for the latest locally installed version
            PluginEntity loadedEntity = (PluginEntity) PluginManager.pluginMap.get(packageName2);
            // If PluginManager.pluginMap already holds a class loader for the package, the plugin
            // is initialized without any download.
            if ((loadedEntity != null ? loadedEntity.classLoader : null) != null) {
                initPluginImmediately(pluginEntity);
                entities.remove(packageName2);
                return;
            }
            // The first entry of getLatestPlugin is used. If nothing is installed, -8 is reported,
            // as status 0 with error_code -8 to the listener or as status 5 with code -8 to the
            // event.
            PluginEntity[] latestPlugins = pluginManager.getLatestPlugin(packageName2);
            if (latestPlugins == null || latestPlugins.length == 0) {
                try {
                    JSONObject callbackJson = new JSONObject();
                    pluginEntity.state = -8;
                    callbackJson.put("status", 0);
                    callbackJson.put("error_code", -8);
                    if (eventName == null || eventName.isEmpty()) {
                        jsViewPluginBridge.evaluateJsFunction(pluginEntity.jsCallback, callbackJson.toString());
                    } else {
                        JSONObject eventJson = new JSONObject();
                        eventJson.put("status", 5);
                        eventJson.put("code", -8);
                        jsViewPluginBridge.emitEvent(eventName, eventJson.toString());
                    }
                    entities.remove(packageName2);
                    return;
                } catch (Exception e2) {
                    SentryLogcatAdapter.e("PluginBridge", "Debug error.", e2);
                    return;
                }
            } else {
                PluginEntity latestPlugin = latestPlugins[0];
                // The request is pinned to the installed build. For example, an installed
                // versionCode 42 gives version "42" and the range 42 to 42.
                pluginEntity.version = String.valueOf(latestPlugin.versionCode);
                int versionCode = latestPlugin.versionCode;
                pluginEntity.versionCode = versionCode;
                pluginEntity.versionCodeMin = versionCode;
                pluginEntity.versionCodeMax = versionCode;
            }
        }
        // While an earlier request for the same package is still pending, this call ends with no
        // callback. Only the earlier request's result is reported.
        if (cachedEntity != null) {
            Log.d("PluginBridge", "There is a cachedEntity.So return");
            return;
        }
        jsViewPluginBridge.getMiniAppUrl();
        // DownloadCallback finds this request by package name, so it must be stored before
        // loadPlugin is called.
        entities.put(packageName2, pluginEntity);
        pluginManager.loadPlugin(pluginEntity, new DownloadCallback(this));
        jsViewPluginBridge.getUUID();
        // The version range is sent to the stats report as "min|max", for example "3|5".
        StringBuilder sb = new StringBuilder();
        sb.append(pluginEntity.versionCodeMin);
        sb.append("|");
        sb.append(pluginEntity.versionCodeMax);
        String versionRange = sb.toString();
        String referrer = jsViewPluginBridge.getReferrer();
        H5StatReporter.getInstance(context, jsViewPluginBridge).h5pluginStartup("h5plugin", versionRange, referrer, packageName2, "");
    }

    @JavascriptInterface
    public int PreLoadPlugin(String eventName, String pluginConfig) {
        PluginEntity pluginEntity;
        try {
            Log.d("PluginBridge", "::parsePreLoadEntity jsonStr = " + pluginConfig);
            JSONObject json = new JSONObject(pluginConfig);
            String name = json.optString("name");
            String packageName = json.optString("packageName");
            String marketCode = pluginBase.getMarketCode();
            String downloadUrl = json.optString("downloadUrl");
            // A missing versionCode gives 0, which passes the check below, since only negative
            // values are refused.
            int versionCode = json.optInt("versionCode");
            String md5 = json.optString("md5");
            if (md5.isEmpty()) {
                md5 = FileUtils2.extractMd5(downloadUrl);
                Log.d("PluginBridge", "downloadUrl contains md5 = " + md5);
            }
            pluginEntity = new PluginEntity();
            pluginEntity.eventName = eventName;
            pluginEntity.name = name;
            pluginEntity.packageName = packageName;
            pluginEntity.versionCodeMin = versionCode;
            pluginEntity.versionCodeMax = versionCode;
            pluginEntity.versionCode = versionCode;
            pluginEntity.downloadUrl = downloadUrl;
            pluginEntity.md5 = md5;
            pluginEntity.marketCode = marketCode;
            pluginEntity.preload = true;
            int loadUi = json.optInt("loadUI", 0);
            if (loadUi >= 0 && loadUi <= 2) {
                pluginEntity.loadUi = loadUi;
            } else {
                pluginEntity.loadUi = 0;
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e("PluginBridge", "::parseEntity error.", e);
            pluginEntity = null;
        }
        if (pluginEntity == null) {
            Log.d("PluginBridge", "PreRequestEntity is null. So return.");
            return -1;
        }
        String packageName = pluginEntity.packageName;
        int versionCode = pluginEntity.versionCode;
        if (versionCode < 0 || packageName == null || packageName.isEmpty()) {
            Log.d("PluginBridge", "PreRequestEntity param is invalid. So return.");
            return -1;
        }
        PluginManager pluginManager = this.pluginManager;
        // A non-null result means a local copy matches, so nothing is downloaded and nothing is
        // cached.
        if (pluginManager.checkLocalPlugin(pluginEntity) != null) {
            Log.d("PluginBridge", "There is a plugin in local. PreLoadPlugin return.");
            return 2;
        }
        ConcurrentHashMap preEntities = cachedPreEntities;
        PluginEntity cachedPreEntity = (PluginEntity) preEntities.get(packageName);
        if (cachedPreEntity != null) {
            Log.d("PluginBridge", "There is a cachedPreEntity. So return");
            // For example, with version 7 pending, a new request for 7 returns 1 and a request for
            // 8 returns -2.
            return cachedPreEntity.versionCode == versionCode ? 1 : -2;
        }
        // A pending LoadPlugin2 request counts only when its versionCode is the same; another
        // version does not stop the preload.
        PluginEntity cachedEntity = (PluginEntity) cachedEntities.get(packageName);
        if (cachedEntity != null && cachedEntity.versionCode == versionCode) {
            Log.d("PluginBridge", "There is a cachedEntity. So return");
            return 1;
        }
        int result = pluginManager.loadPlugin(pluginEntity, new DownloadCallback(this));
        // Only a result of 0 is cached. For other results DownloadCallback finds no preload entity
        // and sends no event.
        if (result == 0) {
            preEntities.put(packageName, pluginEntity);
        } else {
            Log.d("PluginBridge", "There is a plugin in downloading. PreLoadPlugin return.");
        }
        return result;
    }

    // status 1: the plugin was downloaded and loaded; otherwise code holds the error code
    public static boolean dexClassLoaderCallback(PluginBridge bridge, PluginEntity pluginEntity, int status, int code) {
        boolean initOk = true;
        if (pluginEntity != null) {
            String jsCallback = pluginEntity.jsCallback;
            String eventName = pluginEntity.eventName;
            // With neither a listener nor an event name, the method returns before initPlugin, so
            // a successful load is not initialized here.
            if ((jsCallback == null || jsCallback.isEmpty()) && (eventName == null || eventName.isEmpty())) {
                return true;
            }
            try {
                JSONObject callbackJson = new JSONObject();
                JSONObject eventJson = new JSONObject();
                PluginBaseInterface jsViewPluginBridge = bridge.pluginBase;
                if (status == 1) {
                    String className = pluginEntity.className;
                    String initMethod = pluginEntity.initMethod;
                    // initPlugin runs the plugin's init method with the parameters map, using the
                    // class loader that onSuccess placed on the entity.
                    initOk = initPlugin(pluginEntity.classLoader, className, initMethod, bridge.buildInitParams(pluginEntity));
                    if (initOk) {
                        // State 6 marks a plugin as initialized. The listener gets status 1, while
                        // the event gets status 5 with code 0.
                        pluginEntity.state = 6;
                        callbackJson.put("status", status);
                        eventJson.put("status", 5);
                        eventJson.put("code", 0);
                    } else if (bridge.tryRetryOnInitFailure(pluginEntity)) {
                        SentryLogcatAdapter.w("PluginBridge", "::dexClassLoaderCallback retry download after init failure, packageName=" + pluginEntity.packageName);
                        return false;
                    } else {
                        // Once the retry is used up, or cannot start, the failure is reported as
                        // -10 to the page and through sendStateMessage.
                        pluginEntity.state = -10;
                        callbackJson.put("status", 0);
                        callbackJson.put("error_code", -10);
                        eventJson.put("status", 5);
                        eventJson.put("code", -10);
                        bridge.pluginManager.sendStateMessage(-10, pluginEntity);
                    }
                } else {
                    callbackJson.put("status", 0);
                    callbackJson.put("error_code", code);
                    eventJson.put("status", 5);
                    eventJson.put("code", code);
                    jsViewPluginBridge.getUUID();
                    String errorMessage = "下载错误";
                    int[] errorCodes = PluginConstants.errorCodes;
                    // Picks the message for the stats error report. -3 and -4 keep the first
                    // message, and codes not listed get the default one.
                    switch (code) {
                        case -12:
                            errorMessage = "版本校验错误";
                            break;
                        case -11:
                            errorMessage = "取消下载";
                            break;
                        case -10:
                            errorMessage = "初始化错误";
                            break;
                        case -9:
                            errorMessage = "加载错误";
                            break;
                        case -8:
                            errorMessage = "没有找到Dex文件";
                            break;
                        case -7:
                            errorMessage = "文件大小为零字节";
                            break;
                        case -6:
                            errorMessage = "解压错误";
                            break;
                        case -5:
                            errorMessage = "md5校验错误";
                            break;
                        case -4:
                        case -3:
                            break;
                        case -2:
                            errorMessage = "没有找到资源下载地址";
                            break;
                        case -1:
                            errorMessage = "请求参数错误";
                            break;
                        default:
                            errorMessage = "未知错误";
                            break;
                    }
                    JSONObject errorInfo = new JSONObject();
                    errorInfo.putOpt("packageName", pluginEntity.packageName);
                    errorInfo.putOpt("versionCode", pluginEntity.versionCode);
                    errorInfo.putOpt("referrer", jsViewPluginBridge.getReferrer());
                    errorInfo.putOpt("errorCode", code);
                    errorInfo.toString();
                    H5StatReporter.getInstance(bridge.context, jsViewPluginBridge).h5pluginError("h5plugin", errorMessage, errorInfo.toString());
                }
                // The event name wins: the listener function is called only when no event name was
                // given.
                if (eventName == null || eventName.isEmpty()) {
                    jsViewPluginBridge.evaluateJsFunction(jsCallback, callbackJson.toString());
                    return true;
                }
                jsViewPluginBridge.emitEvent(eventName, eventJson.toString());
                return true;
            } catch (Exception e) {
                SentryLogcatAdapter.e("PluginBridge", "Callback occurs error.", e);
            }
        }
        return true;
    }

    /**
     * Needs a public no-argument constructor and a public method of that name taking a single Map.
     * Any reflection failure, a null class loader, or an exception thrown by the init method is
     * logged and returns false.
     */
    public static boolean initPlugin(ClassLoader classLoader, String className, String initMethodName, HashMap params) {
        try {
            Log.d("PluginBridge", "::initPlugin className = " + className + ",initMethodName = " + initMethodName);
            Class clazz = classLoader.loadClass(className);
            Log.d("PluginBridge", "::initPlugin clazz = " + clazz);
            Constructor constructor = clazz.getConstructor(new Class[0]);
            Log.d("PluginBridge", "::initPlugin constructor = " + constructor);
            Object obj = constructor.newInstance(new Object[0]);
            Log.d("PluginBridge", "::initPlugin obj = " + obj);
            Method initMethod = obj.getClass().getMethod(initMethodName, new Class[]{Map.class});
            Log.d("PluginBridge", "::initPlugin initMethod = " + initMethod);
            initMethod.invoke(obj, new Object[]{params});
            return true;
        } catch (Exception e) {
            SentryLogcatAdapter.e("PluginBridge", "::initPlugin error. ", e);
            return false;
        }
    }

    /**
     * The map holds every method declared on pluginBase's runtime class, keyed by name, with later
     * overloads overwriting earlier ones. Then come the fixed keys jsView, context, activity, res
     * and bridgeName. Because putAll runs first, a method named like a fixed key is replaced.
     */
    public final HashMap buildInitParams(PluginEntity pluginEntity) {
        if (pluginEntity == null) {
            return null;
        }
        HashMap map = new HashMap();
        HashMap methodMap = new HashMap();
        PluginBaseInterface jsViewPluginBridge = pluginBase;
        Method[] methods = jsViewPluginBridge.getClass().getDeclaredMethods();
        if (!(methods == null || methods.length <= 0 || methods == null || methods.length <= 0)) {
            for (Method method : methods) {
                methodMap.put(method.getName(), method);
            }
        }
        String packageName = pluginEntity.packageName;
        int versionCode = pluginEntity.versionCode;
        String bridgeName = pluginEntity.bridgeName;
        String dataDir = PluginConstants.dataDir;
        String appPackageName = context.getPackageName();
        String separator = File.separator;
        // For example, package com.x with versionCode 12 gives dataDir + app package +
        // "/plugins_dir/com.x/12".
        String resDir = dataDir + appPackageName + separator + "plugins_dir" + separator + packageName + separator + versionCode;
        map.putAll(methodMap);
        map.put("jsView", jsViewPluginBridge);
        map.put("context", context);
        map.put("activity", activity);
        map.put("res", resDir);
        map.put("bridgeName", bridgeName);
        return map;
    }

    /**
     * Initializes a plugin without a download. It reports through the same listener or event as
     * dexClassLoaderCallback, but a success gives the listener status 5 rather than 1.
     */
    public final void initPluginImmediately(PluginEntity pluginEntity) {
        PluginManager pluginManager = this.pluginManager;
        try {
            Log.d("PluginBridge", "Debug mode: initPlugin directly");
            JSONObject callbackJson = new JSONObject();
            JSONObject eventJson = new JSONObject();
            String jsCallback = pluginEntity.jsCallback;
            String eventName = pluginEntity.eventName;
            String className = pluginEntity.className;
            String initMethod = pluginEntity.initMethod;
            String packageName = pluginEntity.packageName;
            boolean preLoad = pluginEntity.preload;
            PluginEntity entity;
            if (preLoad) {
                entity = (PluginEntity) PluginManager.preLoadPluginMap.get(packageName);
            } else {
                entity = (PluginEntity) PluginManager.pluginMap.get(packageName);
            }
            // With no loaded entity, the plugin class is looked up through PluginBridge's own
            // class loader, so classes built into the app can be initialized.
            ClassLoader classLoader = (entity != null ? entity.classLoader : null);
            if (classLoader == null) {
                classLoader = PluginBridge.class.getClassLoader();
            }
            if (initPlugin(classLoader, className, initMethod, buildInitParams(pluginEntity))) {
                pluginEntity.state = 6;
                callbackJson.put("status", 5);
                eventJson.put("status", 5);
                eventJson.put("code", 0);
            } else if (tryRetryOnInitFailure(pluginEntity)) {
                SentryLogcatAdapter.w("PluginBridge", "::initPluginImmediately retry download after init failure, packageName=" + pluginEntity.packageName);
                // When a retry download was started, nothing is reported now; the new download's
                // DownloadCallback reports later.
                return;
            } else {
                pluginEntity.state = -10;
                callbackJson.put("status", 0);
                callbackJson.put("error_code", -10);
                eventJson.put("status", 5);
                eventJson.put("code", -10);
                pluginManager.sendStateMessage(-10, pluginEntity);
            }
            PluginBaseInterface jsViewPluginBridge = pluginBase;
            try {
                if (eventName == null || eventName.isEmpty()) {
                    jsViewPluginBridge.evaluateJsFunction(jsCallback, callbackJson.toString());
                } else {
                    jsViewPluginBridge.emitEvent(eventName, eventJson.toString());
                }
            } catch (Exception e2) {
                SentryLogcatAdapter.e("PluginBridge", "Debug error.", e2);
            }
        } catch (Exception e3) {
            SentryLogcatAdapter.e("PluginBridge", "Debug error.", e3);
        }
    }

    /**
     * Runs at most once per entity, guarded by dexRetried. Returns true only after deleting the
     * installed version and starting a new download. The entity is put back into cachedEntities
     * first, so the new download's callback can find it.
     */
    public final boolean tryRetryOnInitFailure(PluginEntity pluginEntity) {
        boolean retried = false;
        if (pluginEntity != null) {
            if (!pluginEntity.dexRetried) {
                String packageName = pluginEntity.packageName;
                cachedEntities.put(packageName, pluginEntity);
                StringBuilder sb = new StringBuilder("::tryRetryOnInitFailure packageName=").append(packageName).append(", dexCorrupt=");
                PluginManager pluginManager = this.pluginManager;
                String pkg = pluginEntity.packageName;
                int version = pluginEntity.versionCode;
                boolean corrupt = true;
                String dexPath = null;
                // The dex path is looked up only for a non-empty package name and a positive
                // versionCode; otherwise the file counts as corrupt.
                if (!TextUtils.isEmpty(pkg) && version > 0) {
                    String dataDir = PluginConstants.dataDir;
                    Context managerContext = pluginManager.context;
                    String appPackageName = managerContext.getPackageName();
                    String separator = File.separator;
                    String pluginPath = dataDir + appPackageName + separator + "plugins_dir" + separator + pkg + separator + version;
                    File pluginDir = new File(pluginPath);
                    if (pluginDir.exists()) {
                        // Mode 2 keeps names ending in ".dex". The first file listed is checked,
                        // and listFiles gives no fixed order.
                        File[] dexFiles = pluginDir.listFiles(new PluginFileFilter(pluginManager, 2));
                        if (!(dexFiles == null || dexFiles.length == 0)) {
                            dexPath = dexFiles[0].getAbsolutePath();
                        }
                    }
                }
                if (dexPath != null && !dexPath.isEmpty()) {
                    File dexFile = new File(dexPath);
                    // anything shorter than a dex header counts as corrupt
                    if (dexFile.exists() && dexFile.length() >= 112) {
                        RandomAccessFile raf = null;
                        try {
                            raf = new RandomAccessFile(dexFile, "r");
                            byte[] magic = new byte[4];
                            int n = raf.read(magic);
                            // a valid dex file starts with "dex\n"
                            if (!(n != 4 || magic[0] != 100 || magic[1] != 101 || magic[2] != 120 || magic[3] != 10)) {
                                corrupt = false;
                            }
                        } catch (IOException e2) {
                            // A read error leaves corrupt set to true.
                            SentryLogcatAdapter.e("CommonUtils", "::isDexFileCorrupt error.", e2);
                        } finally {
                            if (raf != null) {
                                try {
                                    raf.close();
                                } catch (IOException ignored) {}
                            }
                        }
                    }
                }
                // The corruption result is only logged; the retry below does not depend on it.
                sb.append(corrupt);
                SentryLogcatAdapter.w("PluginBridge", sb.toString());

                DownloadCallback callback = new DownloadCallback(this);
                if (!pluginEntity.dexRetried) {
                    String packageName2 = pluginEntity.packageName;
                    int versionCode = pluginEntity.versionCode;
                    if (!TextUtils.isEmpty(packageName2) && versionCode > 0) {
                        // The flag is set before the download starts, so a second init failure for
                        // this entity goes straight to error -10.
                        pluginEntity.dexRetried = true;
                        SentryLogcatAdapter.w("PluginManager", "::retryDownloadForCorruptDex packageName=" + packageName2 + ", versionCode=" + versionCode);

                        String dataDir = PluginConstants.dataDir;
                        Context managerContext = pluginManager.context;
                        String appPackageName = managerContext.getPackageName();
                        String separator = File.separator;
                        String pluginPath = dataDir + appPackageName + separator + "plugins_dir" + separator + packageName2 + separator + versionCode;
                        // The old version folder and its pluginMap entry are removed, so the next
                        // load cannot reuse the old class loader. State and sizes are reset for
                        // the new download.
                        pluginManager.deletePlugin(packageName2, versionCode, new File(pluginPath));
                        PluginManager.pluginMap.remove(packageName2);
                        pluginEntity.classLoader = null;
                        pluginEntity.state = 1;
                        pluginEntity.downloadSize = 0;
                        pluginEntity.totalSize = 0;
                        // The callback is added so the new download reports back to this bridge
                        // through DownloadCallback.
                        pluginEntity.addCallback(callback);
                        PluginManager.registerEntity(pluginEntity);
                        // With no download URL, TaskDispatcher with argument 0 runs on a new
                        // thread. Otherwise the entity is downloaded directly from its URL.
                        if (TextUtils.isEmpty(pluginEntity.downloadUrl)) {
                            new Thread(new TaskDispatcher(pluginManager, pluginEntity, 0), "JSViewPluginDownload").start();
                        } else {
                            pluginManager.startDownload(pluginEntity);
                        }
                        return true;
                    }
                }
            }
        }
        return retried;
    }
}
