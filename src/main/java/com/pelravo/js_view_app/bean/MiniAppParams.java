/*
 * Holds the launch settings of one mini app and moves them between several forms: Intent bundles,
 * JSON config objects, URI query strings, Android Parcels and an outgoing Bundle. Every inbound
 * path turns its source into key/value entries and sends them through parsePairs, which matches
 * keys case-insensitively, converts the values and passes each one to a setter. A few cache and
 * canvas keys go into the shared JSViewApp config instead. Several getters fall back to that
 * shared config when the instance field is empty, so their results depend on global state that
 * other instances may have written. writeToParcel and readFromParcel must keep the same field
 * order, and replace merges another instance over this one.
 */
package com.pelravo.js_view_app.bean;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.util.CustomEntry;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parcelable so instances can travel between components; Cloneable gives a shallow copy in which
 * only the extend-data map is duplicated.
 */
public class MiniAppParams implements Parcelable, Cloneable {
    private static final String TAG = "MiniAppParams";

    /**新增模式*/
    public static final int LAUNCHER_MODE_ADD = 0;
    /**复用已经打开的小程序*/
    public static final int LAUNCHER_MODE_RESUME = 1;

    /**小窗模式*/
    public static final String SIZE_MODE_MINI = "mini";
    /**全屏模式*/
    public static final String SIZE_MODE_FULL = "full";


    /**
     * parsePairs rewrites x or X to + unless the value contains an underscore;
     * getCoreVersionRangeWithDefault supplies a fixed fallback when this is empty.
     */
    private String mCoreVersionRange;
    /**
     * Set from the engine or engineurl keys; replace fills it only when this instance has none
     * yet.
     */
    private String mEngineUrl;

    /**
     *  启动图片
     */
    private String mStartupImage;
    /**
     *  启动视频
     */
    private String mStartupVideo;
    /**
     * 页面地址
     */
    private String mUrl;
    /**
     * The raw base URL. getBaseUrl falls back to mUrl when this is empty, while getRealBaseUrl and
     * replace read this field directly.
     */
    private String mBaseUrl;
    /**
     * 启动图、启动视频的显示时长
     */
    private int mStartupDuration;
    /**
     * 是否加入本地历史记录，默认为true
     */
    private boolean mAddToHistory = true;
    /**
     * 是否开启抗锯齿功能
     */
    private boolean mEnableAntiAliasing;
    /**
     * 2dview使用的canvasView的模式
     */
    private int mCanvasViewMode;
    /**
     * 主入口
     */
    private String mMainUrl;

    /**
     * 跳转模式
     */
    private int mLaunchMode;

    /**plugin内置的服务器*/
    private String mPluginBaseUrl;

    /**mini app 的key*/
    private String mKey;

    /**mini 小窗，full  全屏**/
    private String mSizeMode = SIZE_MODE_FULL;

    /**
     * parseBundle reads this only from the exact MESSAGE key; parsePairs has no case for it, so
     * JSON and URI sources leave it untouched.
     */
    @Deprecated
    private String mMessage;

    /**
     * APP名称
     */
    private String mAppName;

    /**
     * android端窗口的宽和高
     */
    private String mUIFixedSize;

    /**
     * 布局模式
     */
    private String mUIFixedRatio;

    /** 展示帧率 */
    private boolean mShowFPS;

    /** referrer信息 */
    private String mReferrer;

    /** 内核更新地址 */
    private String mCoreUpdateUrl;

    /** 内核更新备份地址 */
    private String[] mBackupCoreUpdateUrl;

    /**统一鉴权服务器地址*/
    private String mAuthorityServer;

    /**扩展数据*/
    private Map<String, Object> mExtendData;

    /**
     * Filled by parsePairs from the dist_url, dist_version and dist_base keys and their aliases
     * without underscores; they travel through the Parcel but not through toBundle.
     */
    private String mDistUrl;
    private String mDistVersion;
    private String mDistBase;

    /** 是否允许使用缓存 */
    private boolean mEnableCache;

    /**
     * 开始加载的时间
     */
    private long mStartLoadTime;

    /**跳转或者启动的备胎列表*/
    private List<MiniAppParams> mBackupList;

    /**
     * Seeds the plugin URLs and the cache flag from the global JSViewApp config, so a fresh
     * instance already carries app-wide defaults and parsing overrides only what its source names.
     * The cache flag defaults to true when enableParamsCache is absent.
     */
    public MiniAppParams() {
        mPluginBaseUrl = (String) JSViewApp.getInstance().getConfig("pluginBaseUrl");
        mBackupPluginBaseUrl = (String[]) JSViewApp.getInstance().getConfig("backupPluginBaseUrl");
        mEnableCache = JSViewApp.getInstance().getBooleanConfig("enableParamsCache", true);
    }

    /**
     * Converts a loosely typed value. A String goes through Boolean.parseBoolean, so "TRUE" gives
     * true and "1" gives false. An Integer is true when non-zero. Anything else is cast to
     * Boolean; a null or a non-Boolean value throws, and parsePairs catches and logs that key.
     */
    private static boolean getBooleanValue(Map.Entry<String, Object> entry) {
        final Object value = entry.getValue();
        final boolean ret;
        if (value instanceof String) {
            ret = Boolean.parseBoolean((String)value);
        } else if (value instanceof Integer) {
            ret = (Integer)value != 0;
        } else {
            ret = (Boolean)value;
        }
        return ret;
    }

    /**
     * Accepts a decimal String through Integer.parseInt or an Integer: "3000" gives 3000, while
     * "3.5" throws NumberFormatException. Any other type throws ClassCastException, which
     * parsePairs catches.
     */
    private static int getIntValue(Map.Entry<String, Object> entry) {
        final Object value = entry.getValue();
        final int ret;
        if (value instanceof String) {
            ret = Integer.parseInt((String)value);
        } else {
            ret = (Integer)value;
        }
        return ret;
    }

    /**
     * Trims surrounding whitespace, so " a " becomes "a". null stays null, and a non-String value
     * throws ClassCastException.
     */
    private static String getStringValue(Map.Entry<String, Object> entry) {
        return entry.getValue() == null ? null : ((String) entry.getValue()).trim();
    }

    /**
     * Builds fallback launch entries from a List, a Parcelable array, a JSON array or a string
     * holding JSON array text. Each element becomes a fresh MiniAppParams: a string sets only its
     * base URL, an Intent or Bundle goes through parseBundle, and a JSONObject goes through
     * parseJsvConfig. Other element types are skipped. A value of any other type yields an empty
     * list, and a parse failure is logged and yields null.
     */
    private static List<MiniAppParams> getParamsListValue(Map.Entry<String, Object> entry) {
        Object value = entry.getValue();
        try {
            ArrayList<MiniAppParams> result = new ArrayList<>();
            // This branch receives the ArrayList of Bundles that toBundle writes under BACKUPLIST,
            // which makes the backup list round-trip through bundles.
            if (value instanceof List) {
                List<?> valueList = (List<?>) value;
                for (Object obj : valueList) {
                    MiniAppParams param = new MiniAppParams();
                    if (obj instanceof String){
                        param.setBaseUrl((String) obj);
                    } else if (obj instanceof Intent) {
                        parseBundle(param, ((Intent) obj).getExtras());
                    } else if (obj instanceof Bundle) {
                        parseBundle(param, (Bundle) obj);
                    } else if (obj instanceof JSONObject) {
                        parseJsvConfig(param, (JSONObject) obj);
                    } else {
                        continue;
                    }
                    result.add(param);
                }
            } else if (value instanceof Parcelable[]) {
                Parcelable[] array = (Parcelable[]) value;
                for (Parcelable parcelable : array) {
                    MiniAppParams param = new MiniAppParams();
                    if ((Object) parcelable instanceof String){
                        param.setBaseUrl((String) (Object) parcelable);
                    } else if (parcelable instanceof Intent) {
                        parseBundle(param, ((Intent) parcelable).getExtras());
                    } else if (parcelable instanceof Bundle) {
                        parseBundle(param, (Bundle) parcelable);
                    } else if (parcelable instanceof JSONObject) {
                        parseJsvConfig(param, (JSONObject) parcelable);
                    } else {
                        continue;
                    }
                    result.add(param);
                }
            } else if (entry.getValue() instanceof String || entry.getValue() instanceof JSONArray) {
                JSONArray jsonArray;
                if (value instanceof JSONArray) {
                    jsonArray = (JSONArray) value;
                } else {
                    jsonArray = new JSONArray((String) value);
                }
                for (int i = 0; i < jsonArray.length(); ++i) {
                    // A JSON array can hold only JSON types, so only strings and objects are
                    // handled here, and numbers or nested arrays are skipped.
                    Object obj = jsonArray.get(i);
                    MiniAppParams param = new MiniAppParams();
                    if (obj instanceof String){
                        param.setBaseUrl((String) obj);
                    } else if (obj instanceof JSONObject) {
                        parseJsvConfig(param, (JSONObject) obj);
                    } else {
                        continue;
                    }
                    result.add(param);
                }
            }
            return result;
        } catch (Exception e) {
            SentryLogcatAdapter.w(TAG, "fail to getParamsList", e);
        }
        return null;
    }

    /**
     * Wraps each bundle key and value in a CustomEntry and runs them through parsePairs; a null
     * bundle leaves params untouched. Unrecognized keys are dropped because the result of
     * parsePairs is not used here.
     */
    public static void parseBundle(MiniAppParams params, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Set<String> keys = bundle.keySet();
        Collection<Map.Entry<String, Object>> pairs = new ArrayList<>();
        for (String key : keys) {
            CustomEntry entry = new CustomEntry(key);
            entry.setValue(bundle.get(key));
            pairs.add(entry);
        }
        parsePairs(params, pairs);
        // MESSAGE is matched with its exact case after the general pass, because parsePairs has no
        // case for it.
        if (bundle.containsKey("MESSAGE")) {
            params.setMessage(bundle.getString("MESSAGE"));
        }
    }

    /**
     * Follows the same flow as parseBundle for a JSON object. config.opt returns nested JSONObject
     * or JSONArray values unchanged, and the backuplist case accepts those. Returns the entries
     * parsePairs did not recognize so the caller can handle extra keys.
     */
    public static Collection<Map.Entry<String, Object> > parseJsvConfig(MiniAppParams params, JSONObject config) {
        Iterator<String> keys = config.keys();
        Collection<Map.Entry<String, Object>> pairs = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            CustomEntry entry = new CustomEntry(key);
            entry.setValue(config.opt(key));
            pairs.add(entry);
        }
        return parsePairs(params, pairs);
    }

    /**
     * The central dispatcher for every input path, and several aliases share one branch. Each
     * entry is handled in its own try block, so a bad value for one key is logged and skipped
     * while later keys still apply. When two entries mean the same setting, the later one wins.
     * Unmatched entries are returned in input order.
     */
    public static Collection<Map.Entry<String, Object> > parsePairs(
            MiniAppParams params, Collection<Map.Entry<String, Object>> pairs) {
        Log.d(TAG, "parsePairs");
        List<Map.Entry<String, Object>> unKnownEntry = new ArrayList<>();
        for (Map.Entry<String, Object> entry : pairs) {
            String lowerCaseKey = entry.getKey().toLowerCase(Locale.ROOT);
            Log.d(TAG, "lowerCaseKey:" + lowerCaseKey);
            try {
                String stringValue;
                switch (lowerCaseKey) {
                    case "enablecache":
                        params.setEnableCache(getBooleanValue(entry));
                        break;

                    case "referrer":
                        params.setReferrer(getStringValue(entry));
                        break;

                    case "baseurl":
                        params.setBaseUrl(getStringValue(entry));
                        break;

                    case "app_name":
                    case "miniappname":
                        stringValue = getStringValue(entry);
                        params.setAppName(stringValue);
                        break;

                    case "coreversionrange":
                        stringValue = getStringValue(entry);
                        // A wildcard x or X becomes +, so "1.2.x" turns into "1.2.+". Values
                        // containing an underscore are kept as given, and a null or empty value
                        // skips the rewrite.
                        if (!TextUtils.isEmpty(stringValue) && !stringValue.contains("_")) {
                            stringValue = stringValue.replace("x", "+");
                            stringValue = stringValue.replace("X", "+");
                        }
                        params.setCoreVersionRange(stringValue);
                        break;

                    case "engine":
                    case "engineurl":
                        stringValue = getStringValue(entry);
                        params.setEngineUrl(stringValue);
                        break;

                    case "coreupdateurl":
                    case "updateurl":
                        stringValue = getStringValue(entry);
                        params.setCoreUpdateUrl(stringValue);
                        break;

                    case "backupcoreupdateurl":
                        // Only a real String array is accepted. A plain string from a URI query or
                        // a JSONArray from a JSON config is logged as an error and ignored, so
                        // this key takes effect only from a Bundle.
                        if (entry.getValue() instanceof String[]) {
                            params.setBackupCoreUpdateUrl((String[]) entry.getValue());
                        } else {
                            SentryLogcatAdapter.e(TAG, "error value:" + entry.getValue());
                        }
                        break;

                    case "authorityserver":
                        stringValue = getStringValue(entry);
                        params.setAuthorityServer(stringValue);
                        break;

                    case "startupimage":
                    case "startimg":
                        stringValue = getStringValue(entry);
                        params.setStartupImage(stringValue);
                        break;

                    case "startupvideo":
                    case "startvideo":
                        stringValue = getStringValue(entry);
                        params.setStartupVideo(stringValue);
                        break;

                    case "startupduration":
                    case "startduration":
                        // A URI value such as "3000" becomes the int 3000. A non-numeric string
                        // throws inside getIntValue, so the previous duration is kept.
                        int intValue = getIntValue(entry);
                        params.setStartupDuration(intValue);
                        break;

                    case "addhistory":
                        boolean addHistory = getBooleanValue(entry);
                        params.setAddToHistory(addHistory);
                        break;

                    case "enableantialiasing":
                        boolean enableAntiAliasing = getBooleanValue(entry);
                        params.setEnableAntiAliasing(enableAntiAliasing);
                        break;

                    // Written to the shared JSViewApp config, not to this instance, so it affects
                    // every later toBundle call from any instance. Zero or negative sizes are
                    // ignored.
                    case "diskcachemaxsize":
                        intValue = getIntValue(entry);
                        if (intValue > 0) {
                            JSViewApp.getInstance().setConfig("jsViewDiskCacheMaxSize", intValue);
                        }
                        break;

                    // Stored globally with no range check, unlike the disk cache size above.
                    case "diskcachedirtype":
                        intValue = getIntValue(entry);
                        JSViewApp.getInstance().setConfig("diskCacheDirType", intValue);
                        break;

                    case "canvasviewmode":
                        intValue = getIntValue(entry);
                        params.setCanvasViewMode(intValue);
                        // The canvas mode is kept on the instance and also mirrored into the
                        // shared config.
                        JSViewApp.getInstance().setConfig("canvasViewMode", intValue);
                        break;

                    case "miniappkey":
                        params.setKey(getStringValue(entry));
                        break;

                    case "miniapplaunchmode":
                        intValue = getIntValue(entry);
                        params.setLaunchMode(intValue);
                        break;

                    case "pluginbaseurl":
                        stringValue = getStringValue(entry);
                        params.setPluginBaseUrl(stringValue);
                        break;

                    case "backuppluginbaseurl":
                        // Same rule as the backup core update URLs: only a String array from a
                        // Bundle takes effect; other forms are logged and the constructor's global
                        // value is kept.
                        if (entry.getValue() instanceof String[]) {
                            params.setBackupPluginBaseUrl((String[]) entry.getValue());
                        } else {
                            SentryLogcatAdapter.e(TAG, "error value:" + entry.getValue());
                        }
                        break;

                    case "dist_url":
                    case "disturl":
                        params.setDistUrl(getStringValue(entry));
                        break;

                    case "dist_version":
                    case "distversion":
                        params.setDistVersion(getStringValue(entry));
                        break;

                    case "dist_base":
                    case "distbase":
                        params.setDistBase(getStringValue(entry));
                        break;

                    case "backuplist":
                        // A failed list parse returns null, which clears any list set by an
                        // earlier entry.
                        List<MiniAppParams> paramsList = getParamsListValue(entry);
                        params.setBackupList(paramsList);
                        break;

                    case "uifixedsize":
                        params.setUIFixedSize(getStringValue(entry));
                        break;

                    case "uifixedratio":
                        params.setUIFixedRatio(getStringValue(entry));
                        break;

                    case "showjsviewfps":
                        params.setShowFPS(getBooleanValue(entry));
                        break;

                    case "url":
                        // Besides setting the URL, this value also serves as the base URL through
                        // getBaseUrl's fallback for as long as no base URL is set.
                        String stringValue2 = getStringValue(entry);
                        params.setUrl(stringValue2);
                        if (TextUtils.isEmpty(params.getBaseUrl())) {
                            params.setBaseUrl(stringValue2);
                        }
                        break;

                    default:
                        // Unmatched keys, such as MESSAGE, keep their original key and value for
                        // the caller.
                        unKnownEntry.add(entry);
                        break;
                }
            } catch (Exception e) {
                SentryLogcatAdapter.w(TAG, "parse key fail:" + entry.getKey(), e);
            }
        }
        return unKnownEntry;
    }

    /**
     * Uses the whole URI string as the base URL only when none is set yet. Because getBaseUrl
     * falls back to the url field, an earlier url also keeps the URI from becoming the base URL.
     * Query parameters then pass through parsePairs as decoded strings, using the first value of a
     * repeated key. For example, ?startDuration=3000&addHistory=false sets a 3000 duration and
     * turns history off.
     */
    public static Collection<Map.Entry<String, Object>> parseUri(MiniAppParams params, Uri uri) {
        if (TextUtils.isEmpty(params.getBaseUrl())) {
            params.setBaseUrl(uri.toString());
        }
        Set<String> keys = uri.getQueryParameterNames();
        Collection<Map.Entry<String, Object>> pairs = new ArrayList<>();
        for (String key : keys) {
            CustomEntry entry = new CustomEntry(key);
            entry.setValue(uri.getQueryParameter(key));
            pairs.add(entry);
        }
        return parsePairs(params, pairs);
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * 未设置BaseUrl时返回url
     */
    public String getBaseUrl() {
        // An empty string counts as unset here, the same as null.
        if (TextUtils.isEmpty(mBaseUrl)) {
            return getUrl();
        }
        return mBaseUrl;
    }

    public int getCanvasViewMode() {
        return mCanvasViewMode;
    }

    public String getCoreVersionRange() {
        return mCoreVersionRange;
    }

    //最低的兼容引擎的版本，如果没有设置，使用默认值
    public String getCoreVersionRangeWithDefault() {
        // The fallback literal is returned without being stored, so toBundle and the Parcel still
        // carry an empty range.
        return TextUtils.isEmpty(mCoreVersionRange) ? "1021239" : mCoreVersionRange;
    }

    public String getEngineUrl() {
        return mEngineUrl;
    }

    public String getKey() {
        return mKey;
    }

    public int getLaunchMode() {
        return mLaunchMode;
    }

    public String getMainUrl() {
        if (TextUtils.isEmpty(mMainUrl)) {
            Uri base = Uri.parse(getBaseUrl());
            String scheme = base.getScheme();
            String scheme2 = "http";
            if (scheme2.equals(scheme) || "file".equals(scheme) || "https".equals(scheme)) {
                mMainUrl = getBaseUrl();
            } else {
                mMainUrl = scheme + "://" + base.getAuthority() + base.getPath();
            }
        }
        return mMainUrl;
    }

    @Deprecated
    public String getMessage() {
        return mMessage;
    }

    public String getPluginBaseUrl() {
        return mPluginBaseUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * 返回真实设置的BaseUrl，不回退到url
     */
    public String getRealBaseUrl() {
        return mBaseUrl;
    }

    /**
     * 获取referrer信息
     */
    public String getReferrer() {
        return mReferrer;
    }

    public String getSizeMode() {
        return mSizeMode;
    }

    public int getStartupDuration() {
        return mStartupDuration;
    }

    public String getStartupImage() {
        return mStartupImage;
    }

    public String getStartupVideo() {
        return mStartupVideo;
    }

    public String getUIFixedRatio() {
        return mUIFixedRatio;
    }

    public String getUIFixedSize() {
        return mUIFixedSize;
    }

    public boolean isAddToHistory() {
        return mAddToHistory;
    }

    public boolean isEnableAntiAliasing() {
        return mEnableAntiAliasing;
    }

    public boolean isShowFPS() {
        return mShowFPS;
    }

    /**
     * Seeded from the global backupPluginBaseUrl config in the constructor, and replaced only by a
     * real String array from parsing or merging.
     */
    private String[] mBackupPluginBaseUrl;

    public String[] getBackupPluginBaseUrl() {
        return mBackupPluginBaseUrl;
    }

    /**
     * The instance value wins. Otherwise this falls back to the shared config, which
     * syncCoreUpdateUrlToConfig may have filled from another instance. Returns null when neither
     * is set.
     */
    public String getAuthorityServer() {
        if (!TextUtils.isEmpty(mAuthorityServer)) {
            return mAuthorityServer;
        } else if (JSViewApp.getInstance().hasConfig("authorityServer")){
            return (String) JSViewApp.getInstance().getConfig("authorityServer");
        }
        return null;
    }

    /**
     * Uses the same fallback order as getAuthorityServer: the instance value first, then the
     * shared coreUpdateUrl config, then null.
     */
    public String getCoreUpdateUrl() {
        if (!TextUtils.isEmpty(mCoreUpdateUrl)) {
            return mCoreUpdateUrl;
        } else if (JSViewApp.getInstance().hasConfig("coreUpdateUrl")) {
            return (String) JSViewApp.getInstance().getConfig("coreUpdateUrl");
        }
        return null;
    }

    public String[] getBackupCoreUpdateUrl() {
        // An empty array counts as unset, so the global backup list is used in its place.
        if (mBackupCoreUpdateUrl != null && mBackupCoreUpdateUrl.length > 0) {
            return mBackupCoreUpdateUrl;
        } else if (JSViewApp.getInstance().hasConfig("backupCoreUpdateUrl")) {
            return (String[]) JSViewApp.getInstance().getConfig("backupCoreUpdateUrl");
        }
        return null;
    }

    public void setAddToHistory(boolean addToHistory) {
        mAddToHistory = addToHistory;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setAuthorityServer(String authorityServer) {
        this.mAuthorityServer = authorityServer;
    }

    public void setBackupCoreUpdateUrl(String[] backupCoreUpdateUrl) {
        this.mBackupCoreUpdateUrl = backupCoreUpdateUrl;
    }

    public void setBackupPluginBaseUrl(String[] backupPluginBaseUrl) {
        mBackupPluginBaseUrl = backupPluginBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    public void setCanvasViewMode(int canvasViewMode) {
        mCanvasViewMode = canvasViewMode;
    }

    public void setCoreUpdateUrl(String coreUpdateUrl) {
        this.mCoreUpdateUrl = coreUpdateUrl;
    }

    public void setCoreVersionRange(String coreVersionRange) {
        mCoreVersionRange = coreVersionRange;
    }

    public void setEnableAntiAliasing(boolean enableAntiAliasing) {
        mEnableAntiAliasing = enableAntiAliasing;
    }

    public void setEngineUrl(String engineUrl) {
        mEngineUrl = engineUrl;
    }

    public void setKey(String miniAppKey) {
        this.mKey = miniAppKey;
    }

    public void setLaunchMode(int launchMode) {
        this.mLaunchMode = launchMode;
    }

    public void setMainUrl(String mainUrl) {
        mMainUrl = mainUrl;
    }

    @Deprecated
    public void setMessage(String message) {
        mMessage = message;
    }

    public void setPluginBaseUrl(String pluginBaseUrl) {
        this.mPluginBaseUrl = pluginBaseUrl;
    }

    public void setReferrer(String referrer) {
        this.mReferrer = referrer;
    }

    public void setShowFPS(boolean showFPS) {
        this.mShowFPS = showFPS;
    }

    public void setSizeMode(String sizeMode) {
        this.mSizeMode = sizeMode;
    }

    public void setStartupDuration(int startupDuration) {
        mStartupDuration = startupDuration;
    }

    public void setStartupImage(String startupImage) {
        mStartupImage = startupImage;
    }

    public void setStartupVideo(String startupVideo) {
        mStartupVideo = startupVideo;
    }

    public void setUIFixedRatio(String UIFixedRatio) {
        mUIFixedRatio = UIFixedRatio;
    }

    public void setUIFixedSize(String UIFixedSize) {
        mUIFixedSize = UIFixedSize;
    }

    /**
     * 将内核更新地址、备份地址和鉴权服务器地址保存到全局配置中
     */
    public void syncCoreUpdateUrlToConfig() {
        // Reads through the fallback getters, so when this instance has no value of its own it
        // writes the global value back unchanged. Empty values never overwrite an existing global
        // entry.
        String coreUpdateUrl = getCoreUpdateUrl();
        if (!TextUtils.isEmpty(coreUpdateUrl)) {
            JSViewApp.getInstance().setConfig("coreUpdateUrl", coreUpdateUrl);
        }

        String[] backupCoreUpdateUrl = getBackupCoreUpdateUrl();
        if (backupCoreUpdateUrl != null && backupCoreUpdateUrl.length > 0) {
            JSViewApp.getInstance().setConfig("backupCoreUpdateUrl", backupCoreUpdateUrl);
        }

        String authorityServer = getAuthorityServer();
        if (!TextUtils.isEmpty(authorityServer)) {
            JSViewApp.getInstance().setConfig("authorityServer", authorityServer);
        }
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setBackupList(List<MiniAppParams> backupList) {
        Log.d(TAG, "backupList:" + backupList);
        mBackupList = backupList;
    }

    public List<MiniAppParams> getBackupList() {
        return mBackupList;
    }

    /**
     * Merges another instance over this one field by field. Most fields are copied only when the
     * source holds a non-empty or non-default value, so the source's defaults never erase values
     * set here. The engine URL is copied only when this instance has none. The url, main URL,
     * extend data, dist fields and start time are not merged. A null source is ignored.
     */
    public void replace(MiniAppParams params) {
        if (params == null) {
            return;
        }
        if (!TextUtils.isEmpty(params.getCoreVersionRange())) {
            setCoreVersionRange(params.getCoreVersionRange());
        }
        if (!TextUtils.isEmpty(params.getStartupImage())) {
            setStartupImage(params.getStartupImage());
        }
        if (!TextUtils.isEmpty(params.getStartupVideo())) {
            setStartupVideo(params.getStartupVideo());
        }
        if (!TextUtils.isEmpty(params.getEngineUrl())) {
            if (TextUtils.isEmpty(getEngineUrl())) {
                setEngineUrl(params.getEngineUrl());
            }
        }
        if (!TextUtils.isEmpty(params.getKey())) {
            setKey(params.getKey());
        }
        if (!TextUtils.isEmpty(params.getPluginBaseUrl())) {
            setPluginBaseUrl(params.getPluginBaseUrl());
        }
        if (params.getCanvasViewMode() != 0) {
            setCanvasViewMode(params.getCanvasViewMode());
        }
        if (params.getStartupDuration() != 0) {
            setStartupDuration(params.getStartupDuration());
        }
        if (!TextUtils.isEmpty(params.getUIFixedSize())) {
            setUIFixedSize(params.getUIFixedSize());
        }
        if (!TextUtils.isEmpty(params.getUIFixedRatio())) {
            setUIFixedRatio(params.getUIFixedRatio());
        }
        if (!TextUtils.isEmpty(params.getMessage())) {
            setMessage(params.getMessage());
        }
        // Uses getRealBaseUrl so that a source whose base URL exists only through its url fallback
        // does not overwrite this base URL.
        if (!TextUtils.isEmpty(params.getRealBaseUrl())) {
            setBaseUrl(params.getRealBaseUrl());
        }
        if (!TextUtils.isEmpty(params.getReferrer())) {
            setReferrer(params.getReferrer());
        }
        // The boolean flags only move away from their defaults: history can only be turned off,
        // and anti-aliasing and FPS display can only be turned on.
        if (!params.isAddToHistory()) {
            setAddToHistory(false);
        }
        if (params.isEnableAntiAliasing()) {
            setEnableAntiAliasing(true);
        }

        // The source's size mode must not be null, because equals is called on it directly.
        if (!params.getSizeMode().equals(SIZE_MODE_FULL)) {
            setSizeMode(params.getSizeMode());
        }

        if (params.isShowFPS()) {
            setShowFPS(params.isShowFPS());
        }
        if (!TextUtils.isEmpty(params.getAppName())) {
            setAppName(params.getAppName());
        }
        if (params.getLaunchMode() != 0) {
            setLaunchMode(params.getLaunchMode());
        }
        if (params.getBackupPluginBaseUrl() != null) {
            setBackupPluginBaseUrl(params.getBackupPluginBaseUrl());
        }
        // These getters fall back to the global config, so the value copied may come from shared
        // config rather than from the source itself.
        if (!TextUtils.isEmpty(params.getCoreUpdateUrl())) {
            setCoreUpdateUrl(params.getCoreUpdateUrl());
        }
        if (params.getBackupCoreUpdateUrl() != null
                && params.getBackupCoreUpdateUrl().length > 0) {
            setBackupCoreUpdateUrl(params.getBackupCoreUpdateUrl());
        }

        if (!TextUtils.isEmpty(params.getAuthorityServer())) {
            setAuthorityServer(params.getAuthorityServer());
        }

        // Copied unconditionally, unlike the other fields, so a source still holding its
        // constructor default overrides this instance's cache flag.
        setEnableCache(params.isEnableCache());

        if (params.getBackupList() != null) {
            setBackupList(params.getBackupList());
        }
    }

    public Map<String, Object> getExtendData() {
        return mExtendData;
    }

    public void setExtendData(Map<String, Object> extendData) {
        this.mExtendData = extendData;
    }

    public String getDistVersion() {
        return mDistVersion;
    }

    public String getDistUrl() {
        return mDistUrl;
    }

    public String getDistBase() {
        return mDistBase;
    }

    public void setDistVersion(String distVersion) {
        this.mDistVersion = distVersion;
    }

    public void setDistUrl(String distUrl) {
        this.mDistUrl = distUrl;
    }

    public void setDistBase(String distBase) {
        this.mDistBase = distBase;
    }

    public boolean isEnableCache() {
        return mEnableCache;
    }

    public void setEnableCache(boolean enableCache) {
        mEnableCache = enableCache;
    }

    public long getStartLoadTime() {
        return mStartLoadTime;
    }

    public void setStartLoadTime(long startLoadTime) {
        mStartLoadTime = startLoadTime;
    }

    /**
     * Does the reverse of parseBundle, using upper-case keys that parsePairs matches after
     * lower-casing. Default values are left out so the receiver keeps its own. The global disk
     * cache size and directory type are added, and the authority server and core update URLs go
     * through the fallback getters. The backup list is encoded recursively as a list of bundles.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // URL falls back to the base URL field, so a URL key is always present, although its value
        // may be null.
        if (!TextUtils.isEmpty(mUrl)) {
            bundle.putString("URL", mUrl);
        } else {
            bundle.putString("URL", mBaseUrl);
        }
        if (!TextUtils.isEmpty(mBaseUrl)) {
            bundle.putString("BASEURL", mBaseUrl);
        }
        if (!TextUtils.isEmpty(mCoreVersionRange)) {
            bundle.putString("COREVERSIONRANGE", mCoreVersionRange);
        }
        if (!TextUtils.isEmpty(mEngineUrl)) {
            bundle.putString("ENGINE", mEngineUrl);
        }
        if (!TextUtils.isEmpty(mStartupImage)) {
            bundle.putString("STARTIMG", mStartupImage);
        }
        if (!TextUtils.isEmpty(mStartupVideo)) {
            bundle.putString("STARTVIDEO", mStartupVideo);
        }
        if (mStartupDuration > 0) {
            bundle.putInt("STARTDURATION", mStartupDuration);
        }
        if (!mAddToHistory) {
            // History is written only when disabled, and as the integer 0, which getBooleanValue
            // reads back as false.
            bundle.putInt("ADDHISTORY", 0);
        }
        if (mEnableAntiAliasing) {
            bundle.putBoolean("ENABLEANTIALIASING", true);
        }
        // The cache size comes from the global config rather than from this instance, because
        // parsePairs stores it only there.
        if (JSViewApp.getInstance().hasConfig("jsViewDiskCacheMaxSize")) {
            int maxSize = JSViewApp.getInstance().getIntConfig("jsViewDiskCacheMaxSize");
            if (maxSize > 0) {
                bundle.putInt("DISKCACHEMAXSIZE", maxSize);
            }
        }
        if (mCanvasViewMode != 0) {
            bundle.putInt("CANVASVIEWMODE", mCanvasViewMode);
        }
        if(!TextUtils.isEmpty(mKey)) {
            // This key is lower-case, unlike the others; matching in parsePairs is
            // case-insensitive, so parsing is unaffected.
            bundle.putString("miniappkey", mKey);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            bundle.putString("MESSAGE", mMessage);
        }
        if (!TextUtils.isEmpty(mUIFixedSize)) {
            bundle.putString("UIFIXEDSIZE", mUIFixedSize);
        }
        if (!TextUtils.isEmpty(mUIFixedRatio)) {
            bundle.putString("UIFIXEDRATIO", mUIFixedRatio);
        }
        if (mShowFPS) {
            bundle.putBoolean("SHOWJSVIEWFPS", true);
        }
        if (!TextUtils.isEmpty(mAppName)) {
            bundle.putString("MINIAPPNAME", mAppName);
        }
        if (!TextUtils.isEmpty(mReferrer)) {
            bundle.putString("REFERRER", mReferrer);
        }

        // Written only when false, because a receiver built through the constructor already takes
        // the global default otherwise.
        if (!isEnableCache()) {
            bundle.putBoolean("ENABLECACHE", false);
        }

        String authorityServer = getAuthorityServer();
        if (!TextUtils.isEmpty(authorityServer)) {
            bundle.putString("AUTHORITYSERVER", authorityServer);
        }

        String coreUpdateUrl = getCoreUpdateUrl();
        if (!TextUtils.isEmpty(coreUpdateUrl)) {
            bundle.putString("COREUPDATEURL", coreUpdateUrl);
        }

        String[] backupCoreUpdateUrl = getBackupCoreUpdateUrl();
        if (backupCoreUpdateUrl != null && backupCoreUpdateUrl.length > 0) {
            bundle.putStringArray("BACKUPCOREUPDATEURL", backupCoreUpdateUrl);
        }

        if (!TextUtils.isEmpty(mPluginBaseUrl)) {
            bundle.putString("PLUGINBASEURL", mPluginBaseUrl);
        }
        if (mBackupPluginBaseUrl != null) {
            bundle.putStringArray("BACKUPPLUGINBASEURL", mBackupPluginBaseUrl);
        }
        if (getLaunchMode() != 0) {
            bundle.putInt("MINIAPPLAUNCHMODE", getLaunchMode());
        }
        if (JSViewApp.getInstance().hasConfig("diskCacheDirType")) {
            bundle.putInt("DISKCACHEDIRTYPE", JSViewApp.getInstance().getIntConfig("diskCacheDirType"));
        }
        // Each backup entry calls toBundle itself, so nested backup lists are encoded recursively.
        if (mBackupList != null && !mBackupList.isEmpty()) {
            ArrayList<Bundle> listBundle = new ArrayList<>();
            for (MiniAppParams miniAppParams : mBackupList) {
                listBundle.add(miniAppParams.toBundle());
            }
            bundle.putParcelableArrayList("BACKUPLIST", listBundle);
        }
        return bundle;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MiniAppParams{\n");
        sb.append("mCoreVersionRange='").append(mCoreVersionRange).append('\'');
        sb.append(", \nmEngineUrl='").append(mEngineUrl).append('\'');
        sb.append(", \nmStartupImage='").append(mStartupImage).append('\'');
        sb.append(", \nmStartupVideo='").append(mStartupVideo).append('\'');
        sb.append(", \nmUrl='").append(mUrl).append('\'');
        sb.append(", \nmBaseUrl='").append(mBaseUrl).append('\'');
        sb.append(", \nmStartupDuration=").append(mStartupDuration);
        sb.append(", \nmAddToHistory=").append(mAddToHistory);
        sb.append(", \nmEnableAntiAliasing=").append(mEnableAntiAliasing);
        sb.append(", \nmCanvasViewMode=").append(mCanvasViewMode);
        sb.append(", \nmMainUrl='").append(mMainUrl).append('\'');
        sb.append(", \nmLaunchMode=").append(mLaunchMode);
        sb.append(", \nmUIFixedSize='").append(mUIFixedSize).append('\'');
        sb.append(", \nmUIFixedRatio='").append(mUIFixedRatio).append('\'');
        sb.append(", \nmShowFPS='").append(mShowFPS).append('\'');
        sb.append(", \nmReferrer='").append(mReferrer).append('\'');
        sb.append("\n}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCoreVersionRange);
        dest.writeString(mEngineUrl);
        dest.writeString(mStartupImage);
        dest.writeString(mStartupVideo);
        dest.writeString(mUrl);
        dest.writeString(mBaseUrl);
        dest.writeInt(mStartupDuration);
        dest.writeByte((byte) (mAddToHistory ? 1 : 0));
        dest.writeByte((byte) (mEnableAntiAliasing ? 1 : 0));
        dest.writeInt(mCanvasViewMode);
        dest.writeString(mMainUrl);
        dest.writeInt(mLaunchMode);
        dest.writeString(mPluginBaseUrl);
        dest.writeString(mKey);
        dest.writeString(mSizeMode);
        dest.writeString(mMessage);
        dest.writeString(mAppName);
        dest.writeString(mUIFixedSize);
        dest.writeString(mUIFixedRatio);
        dest.writeByte((byte) (mShowFPS ? 1 : 0));
        dest.writeString(mReferrer);
        dest.writeString(mCoreUpdateUrl);
        dest.writeStringArray(mBackupCoreUpdateUrl);
        dest.writeString(mAuthorityServer);
        // Every value in the extend-data map must be of a type Parcel can write, or this call
        // throws at runtime.
        dest.writeMap(mExtendData);
        dest.writeString(mDistUrl);
        dest.writeString(mDistVersion);
        dest.writeString(mDistBase);
        // The cache flag is written as an int while the other booleans use a byte; readFromParcel
        // reads it the same way.
        dest.writeInt(mEnableCache ? 1 : 0);
        dest.writeStringArray(mBackupPluginBaseUrl);
        // The backup list is written as typed Parcelables, so this method recurses for each entry.
        dest.writeTypedList(mBackupList);
    }

    @Override
    public MiniAppParams clone() {
        try {
            MiniAppParams params = (MiniAppParams)super.clone();
            if (mExtendData != null) {
                params.mExtendData = new HashMap<>(mExtendData);
            }
            return params;
        } catch (CloneNotSupportedException e) {
            SentryLogcatAdapter.e(TAG, "Failed to clone MiniAppParams", e);
        }
        return null;
    }

    /**
     * Runs the default constructor first, so the global config is read, and then every field it
     * seeded is overwritten from the parcel.
     */
    public MiniAppParams(Parcel in) {
        this();
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        mCoreVersionRange = in.readString();
        mEngineUrl = in.readString();
        mStartupImage = in.readString();
        mStartupVideo = in.readString();
        mUrl = in.readString();
        mBaseUrl = in.readString();
        mStartupDuration = in.readInt();
        mAddToHistory = in.readByte() != 0;
        mEnableAntiAliasing = in.readByte() != 0;
        mCanvasViewMode = in.readInt();
        mMainUrl = in.readString();
        mLaunchMode = in.readInt();
        mPluginBaseUrl = in.readString();
        mKey = in.readString();
        mSizeMode = in.readString();
        mMessage = in.readString();
        mAppName = in.readString();
        mUIFixedSize = in.readString();
        mUIFixedRatio = in.readString();
        mShowFPS = in.readByte() != 0;
        mReferrer = in.readString();
        mCoreUpdateUrl = in.readString();
        mBackupCoreUpdateUrl = in.createStringArray();
        mAuthorityServer= in.readString();
        // A null class loader makes the Parcel use its default loader to resolve the map values.
        mExtendData = in.readHashMap(null);
        mDistUrl = in.readString();
        mDistVersion = in.readString();
        mDistBase = in.readString();
        // Only the exact value 1 reads as true, which matches the 1 or 0 that writeToParcel
        // writes.
        mEnableCache = in.readInt() == 1;
        mBackupPluginBaseUrl = in.createStringArray();
        // CREATOR rebuilds each backup entry through the Parcel constructor, recursing into this
        // method.
        mBackupList = in.createTypedArrayList(CREATOR);
    }

    /**
     * Required by the Parcelable contract to rebuild instances from a parcel and to allocate typed
     * arrays.
     */
    public static final Creator<MiniAppParams> CREATOR = new Creator<MiniAppParams>() {
        @Override
        public MiniAppParams createFromParcel(Parcel in) {
            return new MiniAppParams(in);
        }

        @Override
        public MiniAppParams[] newArray(int size) {
            return new MiniAppParams[size];
        }
    };
}
