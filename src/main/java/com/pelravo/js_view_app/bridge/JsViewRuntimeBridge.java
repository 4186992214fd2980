/*
 * Exposes native Android services to the JavaScript page of a JsView mini app. enableBridge
 * installs one instance under the name jJsvRuntimeBridge, and the page then calls its annotated
 * methods for device and network facts, favourites and history, window and app launches, wake
 * locks and generic content-provider access. Favourite and history entries live in a content
 * provider of the host package, addressed by URIs built from a table, an operation and a
 * dot-escaped app name. Work that shows dialogs or reads views is posted to mMainThreadHandler.
 * Results return as strings or through a JsPromise settled with small JSON payloads, and host
 * lifecycle and network events are replayed to callbacks the page registered.
 */
package com.pelravo.js_view_app.bridge;

import util.CommonUtils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.solvetra.data_collector_common.SystemInfo;
import com.solvetra.jsview.JsPromise;
import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.JSViewAppNotifier;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.RuntimeBridgeCustom;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.Config;
import com.pelravo.js_view_app.util.JSViewSDKInfo;
import com.pelravo.js_view_app.util.MD5Util;
import com.pelravo.js_view_app.util.Mac;
import com.pelravo.js_view_app.util.NetSpeed;
import com.pelravo.js_view_app.util.NetworkHelper;
import com.pelravo.js_view_app.util.PageStatusListener;
import com.pelravo.js_view_app.util.SubWindowObserver;
import com.pelravo.js_view_app.util.SystemInfoManager;
import com.pelravo.js_view_app.view.FavouriteDialog;
import com.pelravo.js_view_app.view.JSViewItem;

import io.sentry.android.core.SentryLogcatAdapter;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.callback.AddFavouriteParserCallback;
import app.bridge.callback.FavouriteCancelListener;
import app.bridge.callback.FavouriteDialogClickListener;
import app.bridge.callback.AddFavouriteSilentParserCallback;
import app.bridge.callback.FavouriteAddParserCallback;
import app.bridge.callback.RemoveFavouriteDialogClickListener;
import app.bridge.callback.VersionReadyPromiseCallback;
import app.bridge.callback.SignatureFetchTask;
import app.bridge.callback.OpenWindowResultCallback;
import app.bridge.callback.ReloadWindowResultCallback;
import app.bridge.callback.StartUrlInNewTabCallback;
import app.bridge.callback.OpenMiniAppCallback;
import app.bridge.callback.OpenMiniAppInNewTabCallback;
import app.bridge.callback.StartNativeAppPromiseCallback;
import app.bridge.callback.StartNativeAppCallback;
import app.bridge.callback.WarmLoadViewTask;
import app.bridge.callback.WarmUpViewCallback;
import web.WebViewTask;

/**
 * One instance serves one JSViewItem and keeps that page's registered callbacks, wake lock,
 * sub-window observer and coarse network state.
 */
public class JsViewRuntimeBridge implements JsViewRuntimeBridgeDefine {
    private static final String TAG = "JsViewRuntimeBridge";

    /**
     * Codes returned by getNetworkState; the constructor and netStateChange only ever store
     * NETWORK_ETHERNET for connected and NETWORK_NONE for disconnected, so net-state callbacks
     * receive only 1 or 0.
     */
    private static final int NETWORK_ETHERNET = 1;
    private static final int NETWORK_WIFI = 2;
    private static final int NETWORK_2G = 3;
    private static final int NETWORK_3G = 4;
    private static final int NETWORK_4G = 5;
    private static final int NETWORK_5G = 6;
    private static final int NETWORK_MOBILE = 7;
    private static final int NETWORK_NONE = 0;
    private static final String AUTHORITY = ".sp.SharedDataProvider";
    private static final String BASE_PATH = "sp";
    private static final String CONTENT = "content://";
    /**
     * Operation segments placed after the table name; insert is sent through
     * ContentResolver.update, query through getType, queryall through query, and del and clear
     * through delete.
     */
    private static final String OPTION_CLEAR = "clear";
    private static final String OPTION_DEL = "del";
    private static final String OPTION_INSERT = "insert";
    private static final String OPTION_QUERY = "query";
    private static final String OPTION_QUERYALL = "queryall";

    /**
     * Context used for the content resolver, system services, toasts, dialogs and cache files.
     */
    public Context mContext = null;
    public JSViewItem mJsViewItem = null;
    private RuntimeBridgeCustom mRuntimeBridgeCustom;
    private JsView mJsView = null;
    private PageStatusListener mPageStatusListener = null;
    /**
     * JavaScript function names registered by the page; the lifecycle hooks near the end evaluate
     * each one as name('event'), and registration refuses duplicates.
     */
    private final List<String> mStateCallback = new ArrayList<>();
    /**
     * Function names that netStateChange evaluates as name(status), with status 1 or 0.
     */
    private final List<String> mNetStateCallback = new ArrayList<>();
    public SubWindowObserver mSubWindowDataObserver;
    /**
     * Plain flag set by setPageLoad and read back by isPageLoad; nothing else in this class
     * changes it.
     */
    private int mPageLoad = 0;
    /**
     * Created on the first screenWakeLockAcquire and set back to null once released.
     */
    private PowerManager.WakeLock mWl;
    /**
     * Last coarse connectivity state, kept so netStateChange notifies only on a real transition.
     */
    private int mNetworkStatus;

    /**
     * Error strings placed in the error field of the failure payload {"code":"fail","error":...}
     * that rejects favourite and history promises.
     */
    private final String FAVOURITE_ERROR_AUTHORITY = "no_authority";
    private final String FAVOURITE_ERROR_SIGNKEY = "get_signkey_fail";
    private final String FAVOURITE_ERROR_CONFLICTION = "signkey_confliction";
    private final String FAVOURITE_ERROR_CANCEL = "cancel";
    private final String FAVOURITE_ERROR_NOTFOUND = "not_found";
    private final String FAVOURITE_ERROR_EXIST = "exist";
    private final String FAVOURITE_ERROR_APPNAME = "no_appname";
    private final String FAVOURITE_ERROR_PARAM = "param_error";
    /**
     * Handler on the main looper; the do* methods are posted here so dialogs and view state are
     * handled on the UI thread whatever thread a page call arrives on.
     */
    public final Handler mMainThreadHandler;

    public JsViewRuntimeBridge(Context context, JSViewItem jsViewItem, PageStatusListener pageStatusListener) {
        this.mContext = context;
        this.mJsViewItem = jsViewItem;
        // The view is read once here; netStateChange and the lifecycle hooks evaluate script on
        // this reference.
        this.mJsView = mJsViewItem.getJsView();
        this.mPageStatusListener = pageStatusListener;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
        // Seeds the coarse state so that a first netStateChange reporting the same connectivity
        // sends no callbacks.
        if (NetworkHelper.getInstance().isConnected(context)) {
            mNetworkStatus = NETWORK_ETHERNET;
        } else {
            mNetworkStatus = NETWORK_NONE;
        }
    }

    /**
     * Creates a bridge for the item and installs it on its JsView under jJsvRuntimeBridge, the
     * global name the page calls. Returns null after logging when the item or its view is missing,
     * so callers must check the result before use.
     */
    public static JsViewRuntimeBridge enableBridge(Context context, JSViewItem jsViewItem, PageStatusListener pageStatusListener) {
        if (jsViewItem == null || jsViewItem.getJsView() == null) {
            SentryLogcatAdapter.e(TAG, "Error: invalid jsview");
            return null;
        }
        JsViewRuntimeBridge jsViewRuntimeBridge = new JsViewRuntimeBridge(context, jsViewItem, pageStatusListener);
        jsViewItem.getJsView().addJavascriptInterface(jsViewRuntimeBridge, "jJsvRuntimeBridge");
        return jsViewRuntimeBridge;
    }


    public void onDestroy() {
    }

    /**
     * Returns the int last stored by setPageLoad, 0 until it is called.
     */
    public int isPageLoad() {
        return mPageLoad;
    }

    public void setPageLoad(int pageLoad) {
        this.mPageLoad = pageLoad;
    }

    /**
     * Stops and drops the sub-window file observer and releases the screen wake lock; call it when
     * the page goes away so neither outlives the bridge.
     */
    public void release() {
        if (mSubWindowDataObserver != null) {
            mSubWindowDataObserver.stopWatching();
            mSubWindowDataObserver.release();
            mSubWindowDataObserver = null;
        }
        screenWakeLockRelease();
    }

    /* Utility */
    public void netStateChange(boolean isConnected) {
        // Each branch acts only on a change of state: with status 1, another connected event does
        // nothing, while a disconnect sets 0, shows the toast once and evaluates every registered
        // callback as cb(0).
        if (isConnected) {
            Log.i(TAG, "有网络");
            if (mNetworkStatus != NETWORK_ETHERNET) {
                mNetworkStatus = NETWORK_ETHERNET;
                for (int i = 0; i < mNetStateCallback.size(); i++) {
                    // The callback name is spliced into script source, so it must be a callable
                    // expression in the page.
                    String javaScript = mNetStateCallback.get(i) + "(" + mNetworkStatus + ")";
                    mJsView.evaluateJavascript(javaScript);
                }
            }
        } else {
            Log.i(TAG, "无网络");
            if (mNetworkStatus != NETWORK_NONE) {
                mNetworkStatus = NETWORK_NONE;
                Toast.makeText(mContext, R.string.jsv_net_disconnect, Toast.LENGTH_LONG).show();
                for (int i = 0; i < mNetStateCallback.size(); i++) {
                    String javaScript = mNetStateCallback.get(i) + "(" + mNetworkStatus + ")";
                    mJsView.evaluateJavascript(javaScript);
                }
            }
        }
    }


    /* App */

    @Override
    @JavascriptInterface
    public void notifyPageLoaded() {
        // Same effect as indicateHomePageLoadDone; both end in notifyPageLoadDone.
        Log.d(TAG, "notifyPageLoaded");
        notifyPageLoadDone();
    }

    /**
     * Returns Build fields as a JSON object string such as {"MODEL":...,"SDK_INT":30,...}.
     * getDeviceUUID2 parses this same string to read MODEL, MANUFACTURER and PRODUCT, so renaming
     * a key changes that ID. On a JSON error it returns "{}".
     */
    @Override
    @JavascriptInterface
    public String getDeviceInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("MODEL", Build.MODEL);
            jsonObject.put("SDK_INT", Build.VERSION.SDK_INT);
            jsonObject.put("VERSION", Build.VERSION.RELEASE);
            jsonObject.put("BOARD", Build.BOARD);
            jsonObject.put("BRAND", Build.BRAND);
            jsonObject.put("DEVICE", Build.DEVICE);
            jsonObject.put("DISPLAY", Build.DISPLAY);
            jsonObject.put("MANUFACTURER", Build.MANUFACTURER);
            jsonObject.put("PRODUCT", Build.PRODUCT);
            return jsonObject.toString();
        } catch (JSONException e) {
            SentryLogcatAdapter.e(TAG, "getDeviceInfo JSON error");
            return "{}";
        }
    }

    /**
     * Hands the page the engine script URL and the core version range, with its default applied,
     * from this mini app's launch params as a JSON object.
     */
    @Override
    @JavascriptInterface
    public String getStartParams() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("engineJsUrl", mJsViewItem.getMiniApp().getParams().getEngineUrl());
        map.put("coreVersionRange", mJsViewItem.getMiniApp().getParams().getCoreVersionRangeWithDefault());
        return Common.toJSON(map);
    }

    @Override
    @JavascriptInterface
    public String getExtFeaturesSupport() {
        /*
         * Supported ext features list,
         * 1. favourite
         * 2. history
         * 3. textureVideo
        */
        List<String> features = new ArrayList<>();
        // The result string comes from List.toString, e.g. "[favourite, history, textureVideo]",
        // not a JSON array of quoted strings.
        features.add("favourite");
        features.add("history");
        // textureVideo is left out only when SDK_INT is 19 or lower and PRODUCT is also 970x_box;
        // SDK 19 on any other product, or any product above 19, still gets it.
        if (Build.VERSION.SDK_INT > 19 || !"970x_box".equals(Build.PRODUCT)) {
            features.add("textureVideo");
        }

        return features.toString();
    }

    /* Favourite APIs */
    public int GetTvMiniAppInfoByUrl(String url, Common.CommonResultCallback<MiniAppInfo> callback) {
        // Fetches the mini app info for url on a new thread through SignatureFetchTask; the result
        // arrives later through callback, and the return value is always 0 whatever the outcome.
        new Thread(new SignatureFetchTask(this, url, callback)).start();
        return 0;
    }

    /* Favourite and history APIs */

    @Override
    @JavascriptInterface
    public void addFavourite(String url, JsPromise promise) {
        // An empty url falls back to the current mini app's main URL; the promise is rejected with
        // param_error only when that is empty too.
        Log.d(TAG, "url: " + url);
        HashMap<String, Object> map = new HashMap<>();

        if (url == null || url.isEmpty()) {
            url = mJsViewItem.getMiniApp().getParams().getMainUrl();
            if (url == null || url.isEmpty()) {
                map.put("code", "fail");
                map.put("error", FAVOURITE_ERROR_PARAM);
                promise.reject(Common.toJSON(map));
                return;
            }
        }

        // Effectively final copy so the lambda can capture the value after url was reassigned.
        String targetUrl = url;
        // URL parsing, and any dialog that follows, run on the main thread; the parser callback
        // receives map and promise to settle later.
        mMainThreadHandler.post(() -> doAddFavourite(targetUrl, map, promise));
    }

    /**
     * Unlike addFavourite, an empty url is rejected with no fallback, and only a system TV mini
     * app may add without the confirmation dialog; any other caller gets no_authority.
     */
    @JavascriptInterface
    @Deprecated
    public void addFavouriteSilent(String url, JsPromise promise) {
        Log.d(TAG, "url: " + url);
        HashMap<String, Object> map = new HashMap<>();

        if (url == null || url.isEmpty()) {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_PARAM);
            promise.reject(Common.toJSON(map));
            return;
        }

        if (!mJsViewItem.isSystemTvMiniAPP()) {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_AUTHORITY);
            promise.reject(Common.toJSON(map));
            return;
        }

        mMainThreadHandler.post(() -> doAddFavouriteSilent(url, map, promise));
    }

    /**
     * The argument is used as the stored app name and defaults to the current mini app's name.
     * Returns null when nothing is stored, else a JSON object with the same normalized fields as
     * getFavouriteAll.
     */
    @Override
    @JavascriptInterface
    public String getFavourite(String url) {
        String name = url;
        if (name == null || name.isEmpty()) {
            name = mJsViewItem.getMiniAppName();
        }
        String info = this.getFavouriteProvide(name);
        if (info == null || info.isEmpty()) {
            return null;
        }
        JSONObject jsonObject = Common.parseObject(info);
        HashMap<String, Object> map = new HashMap<>();
        map.put("appName", jsonObject.optString("appName", null));
        map.put("title", jsonObject.optString("title", null));
        map.put("icon", jsonObject.optString("icon", null));
        map.put("version", jsonObject.optString("version", null));
        map.put("URL", jsonObject.optString("URL", null));
        // optLong yields 0 when the stored timestamp is missing or not numeric.
        map.put("timestamp", jsonObject.optLong("timestamp"));
        // rectIcon is always present in the output, empty when the stored entry lacks it.
        if (jsonObject.has("rectIcon")) {
            map.put("rectIcon", jsonObject.optString("rectIcon"));
        } else {
            map.put("rectIcon", "");
        }
        return Common.toJSON(map);
    }

    /**
     * Same URL fallback and param_error rule as addFavourite, but the parsed result goes to
     * FavouriteAddParserCallback.
     */
    @Override
    @JavascriptInterface
    public void updateFavourite(String url, JsPromise promise) {
        Log.d(TAG, "url: " + url);
        HashMap<String, Object> map = new HashMap<>();

        if (url == null || url.isEmpty()) {
            url = mJsViewItem.getMiniApp().getParams().getMainUrl();
            if (url == null || url.isEmpty()) {
                map.put("code", "fail");
                map.put("error", FAVOURITE_ERROR_PARAM);
                promise.reject(Common.toJSON(map));
                return;
            }
        }

        String targetUrl = url;
        mMainThreadHandler.post(() -> doUpdateFavourite(targetUrl, map, promise));
    }

    /**
     * Defaults to the current mini app's name; lookup, signature check and confirmation dialog all
     * happen in doRemoveFavourite on the main thread.
     */
    @JavascriptInterface
    public void removeFavourite(String url, JsPromise promise) {
        String name = url == null || url.isEmpty() ? mJsViewItem.getMiniAppName() : url;

        mMainThreadHandler.post(() -> doRemoveFavourite(name, promise));
    }

    /**
     * No default name here: a null or empty url makes the later lookup return null, so a system TV
     * mini app gets not_found.
     */
    @JavascriptInterface
    public void removeFavouriteSilent(String url, JsPromise promise) {
        mMainThreadHandler.post(() -> doRemoveFavouriteSilent(url, promise));
    }

    /**
     * Reads every favourite row through the queryall URI, where column 1 of each row holds the
     * stored JSON entry. An empty cursor gives "[]" and a null cursor gives null.
     */
    @Override
    @JavascriptInterface
    public String getFavouriteAll() {
        String baseUrl = CONTENT + mContext.getPackageName() + AUTHORITY + "/" + BASE_PATH;
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri itemUri = Uri.parse(baseUrl + "/favourite" + "/" + OPTION_QUERYALL);
        Cursor cursor = contentResolver.query(itemUri, null, null, null, null);
        if (cursor != null) {
            Log.d(TAG, "favourite entry: " + cursor.getCount());
            JSONArray ja = new JSONArray();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject jexist = Common.parseObject(cursor.getString(1));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appName", jexist.optString("appName", null));
                    jsonObject.put("title", jexist.optString("title", null));
                    jsonObject.put("icon", jexist.optString("icon", null));
                    jsonObject.put("version", jexist.optString("version", null));
                    jsonObject.put("URL", jexist.optString("URL", null));
                    jsonObject.put("timestamp", jexist.optLong("timestamp"));
                    if (jexist.has("rectIcon")) {
                        jsonObject.put("rectIcon", jexist.optString("rectIcon", null));
                    } else {
                        jsonObject.put("rectIcon", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ja.put(jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            return ja.toString();
        } else {
            return null;
        }
    }

    /**
     * Looks up a history entry by app name, passed as url, through the same getType lookup as
     * favourites and returns the normalized JSON, or null when the name is empty or nothing is
     * stored.
     */
    @JavascriptInterface
    public String getHistory(String url) {
        String info = queryProvide("/history", url);
        if (info == null || info.isEmpty()) {
            return null;
        }
        JSONObject jsonObject = Common.parseObject(info);
        HashMap<String, Object> map = new HashMap<>();
        map.put("appName", jsonObject.optString("appName", null));
        map.put("title", jsonObject.optString("title", null));
        map.put("icon", jsonObject.optString("icon", null));
        map.put("version", jsonObject.optString("version", null));
        map.put("URL", jsonObject.optString("URL", null));
        map.put("timestamp", jsonObject.optLong("timestamp"));
        if (jsonObject.has("rectIcon")) {
            map.put("rectIcon", jsonObject.optString("rectIcon"));
        } else {
            map.put("rectIcon", "");
        }
        return Common.toJSON(map);
    }

    /**
     * Records info under its app name in the history table. An entry needs a name and at least one
     * signature; only the first signature is kept, as signKey.
     */
    public void addHistory(String url, MiniAppInfo info) {
        if (info == null) {
            SentryLogcatAdapter.e(TAG, "addHistory: info is null");
            return;
        }
        if (TextUtils.isEmpty(info.getAppName()) || info.getAppSignature() == null || info.getAppSignature().isEmpty()) {
            CommonUtils.logDebug("Add minapp history faild, check info failed, url:", url,  TAG);
            return;
        }
        // When an outside handler claims the event, nothing is written to the provider.
        if (JSViewAppNotifier.notifyOnHistoryAdd(info)) {
            Log.d(TAG, "addHistory handled on outside");
            return;
        }
        String pkgName = mContext.getPackageName();
        String baseUrl = CONTENT + pkgName + AUTHORITY + "/" + BASE_PATH;
        ContentResolver contentResolver = mContext.getContentResolver();
        // The insert URI also carries the host package after the escaped app name, e.g.
        // .../sp/history/insert/a.b/com.example.tv.
        Uri itemUri = Uri.parse(baseUrl + "/history" + "/" + OPTION_INSERT + "/" + info.getAppName().replace("/", ".") + "/" + pkgName);
        ContentValues contentValues = new ContentValues();
        JSONObject jObjectResult = new JSONObject();
        try {
            jObjectResult.put("URL", url);
            jObjectResult.put("title", info.getAppTitle());
            jObjectResult.put("icon", info.getAppIcon());
            jObjectResult.put("rectIcon", info.getAppRectIcon());
            jObjectResult.put("version", info.getAppVersion());
            jObjectResult.put("signKey", info.getAppSignature().get(0));
            jObjectResult.put("appName", info.getAppName());
            // Write time in milliseconds; history readers return it as timestamp.
            jObjectResult.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        contentValues.put("value", jObjectResult.toString());
        Log.d(TAG, "addHistoryToProvide: " + contentValues.toString());
        // The provider receives the whole entry as one value column through update on the insert
        // URI.
        contentResolver.update(itemUri, contentValues, null, null);
    }

    @JavascriptInterface
    public void clearHistory(JsPromise promise) {
        // Deletion and the authority check happen in doClearHistory on the main thread.
        mMainThreadHandler.post(() -> doClearHistory(promise));
    }

    /**
     * Same row layout and normalization as getFavouriteAll, over the history table.
     */
    @JavascriptInterface
    public String getHistoryAll() {
        String baseUrl = CONTENT + mContext.getPackageName() + AUTHORITY + "/" + BASE_PATH;
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri itemUri = Uri.parse(baseUrl + "/history" + "/" + OPTION_QUERYALL);
        Cursor cursor = contentResolver.query(itemUri, null, null, null, null);
        if (cursor != null) {
            Log.d(TAG, "history entry: " + cursor.getCount());
            JSONArray ja = new JSONArray();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                JSONObject jexist = Common.parseObject(cursor.getString(1));
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("appName", jexist.optString("appName", null));
                    jsonObject.put("title", jexist.optString("title", null));
                    jsonObject.put("icon", jexist.optString("icon", null));
                    jsonObject.put("version", jexist.optString("version", null));
                    jsonObject.put("URL", jexist.optString("URL", null));
                    jsonObject.put("timestamp", jexist.optLong("timestamp"));
                    if (jexist.has("rectIcon")) {
                        jsonObject.put("rectIcon", jexist.optString("rectIcon"));
                    } else {
                        jsonObject.put("rectIcon", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ja.put(jsonObject);
                cursor.moveToNext();
            }
            cursor.close();
            return ja.toString();
        } else {
            return null;
        }
    }

    /**
     * Always answers true, independent of device state.
     */
    @JavascriptInterface
    public boolean isStandaloneAppStore() {
        return true;
    }

    /**
     * Only a system TV mini app may delete history; others are rejected with no_authority. The url
     * argument is an app name, escaped like other keys, and an outside handler may claim the
     * removal first.
     */
    @JavascriptInterface
    public void removeHistory(String url, JsPromise promise) {
        if (mJsViewItem.isSystemTvMiniAPP()) {
            MiniAppInfo info = new MiniAppInfo();
            info.setAppName(url);
            if (JSViewAppNotifier.notifyOnHistoryRemove(info)) {
                Log.d(TAG, "removeHistory handled on outside");
                return;
            }
            String baseUrl = CONTENT + mContext.getPackageName() + AUTHORITY + "/" + BASE_PATH;
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri itemUri = Uri.parse(baseUrl + "/history" + "/" + OPTION_DEL + "/" + url.replace("/", "."));
            contentResolver.delete(itemUri, null, null);
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "success");
            map.put("error", "");
            promise.resolve(Common.toJSON(map));
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_AUTHORITY);
            promise.reject(Common.toJSON(map));
        }
    }

    /**
     * Lists every installed package with its versions, a system-app flag and whether it declares
     * any activity; GET_ACTIVITIES is what fills packageInfo.activities for the hasActivity test.
     */
    @Override
    @JavascriptInterface
    public String getInstalledApps() {
        PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES);
        JSONArray jsonArray = new JSONArray();
        for (PackageInfo packageInfo : installedPackages) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("packageName", packageInfo.packageName);
                jsonObject.put("versionName", packageInfo.versionName);
                jsonObject.put("versionCode", packageInfo.versionCode);
                // True when the FLAG_SYSTEM bit is set in the application flags.
                jsonObject.put("isSystemApp", (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                jsonObject.put("hasActivity", packageInfo.activities != null && packageInfo.activities.length > 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Checks the name before the signature, so an entry lacking both reports no_appname. On
     * success it writes the entry and resolves {"code":"success","error":""}. It does not look for
     * an existing entry; addFavouriteSilent checks that before calling it.
     */
    public final void addFavouriteToProvide(String url, MiniAppInfo info, JsPromise promise) {
        HashMap<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(info.getAppName())) {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_APPNAME);
            promise.reject(Common.toJSON(map));
        } else if (info.getAppSignature() == null || info.getAppSignature().isEmpty()) {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_SIGNKEY);
            promise.reject(Common.toJSON(map));
        } else {
            String pkgName = mContext.getPackageName();
            String baseUrl = CONTENT + pkgName + AUTHORITY + "/" + BASE_PATH;
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri itemUri = Uri.parse(baseUrl + "/favourite" + "/" + OPTION_INSERT + "/" + info.getAppName().replace("/", ".") + "/" + pkgName);
            ContentValues contentValues = new ContentValues();
            JSONObject jObjectResult = new JSONObject();
            try {
                jObjectResult.put("URL", url);
                jObjectResult.put("title", info.getAppTitle());
                jObjectResult.put("icon", info.getAppIcon());
                jObjectResult.put("rectIcon", info.getAppRectIcon());
                jObjectResult.put("version", info.getAppVersion());
                jObjectResult.put("signKey", info.getAppSignature().get(0));
                jObjectResult.put("appName", info.getAppName());
                jObjectResult.put("timestamp", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contentValues.put("value", jObjectResult.toString());
            Log.d(TAG, "addFavouriteToProvide: " + contentValues.toString());
            contentResolver.update(itemUri, contentValues, null, null);
            map.put("code", "success");
            map.put("error", "");
            promise.resolve(Common.toJSON(map));
        }
    }

    /**
     * Settles promise with {"ret":ret,"msg":msg}, rejecting when isError is true; e.g.
     * openNativeApp rejects with ret 3 and msg "param error".
     */
    public final void promiseCallback(boolean isError, JsPromise promise, int ret, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("ret", ret);
            object.put("msg", msg);
            if (isError) {
                promise.reject(object.toString());
            } else {
                promise.resolve(object.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored favourite entry text for appName, or null when there is none.
     */
    public final String getFavouriteProvide(String appName) {
        return queryProvide("/favourite", appName);
    }

    /** The stored entry of an app name in the provider's favourite or history table. */
    private String queryProvide(String table, String appName) {
        // A null or empty name returns null before any provider call. Slashes become dots so the
        // name stays one path segment: a/b is looked up as .../query/a.b.
        if (appName == null || appName.isEmpty()) {
            return null;
        }
        String pkgName = mContext.getPackageName();
        String baseUrl = CONTENT + pkgName + AUTHORITY + "/" + BASE_PATH;
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri itemUri = Uri.parse(baseUrl + table + "/" + OPTION_QUERY + "/" + appName.replace("/", "."));
        // The provider answers this lookup by returning the entry text from getType rather than a
        // cursor; callers treat null or empty as no entry.
        return contentResolver.getType(itemUri);
    }

    /**
     * Deletes the escaped name's favourite row and resolves success without checking how many rows
     * went, so callers check existence first, as doRemoveFavouriteSilent does.
     */
    public final void removeFavouriteProvide(String appName, JsPromise promise) {
        String pkgName = mContext.getPackageName();
        String baseUrl = CONTENT + pkgName + AUTHORITY + "/" + BASE_PATH;
        ContentResolver contentResolver = mContext.getContentResolver();
        Uri itemUri = Uri.parse(baseUrl + "/favourite" + "/" + OPTION_DEL + "/" + appName.replace("/", "."));
        contentResolver.delete(itemUri, null, null);
        HashMap<String, Object> map = new HashMap<>();
        map.put("code", "success");
        map.put("error", "");
        promise.resolve(Common.toJSON(map));
    }

    /* System */
    @JavascriptInterface
    public String getTvMiniAppName() {
        return mJsViewItem.getMiniAppName();
    }

    @JavascriptInterface
    public String getTvMiniAppTitle() {
        return mJsViewItem.getMiniAppTitle();
    }

    @JavascriptInterface
    public String getTvMiniAppVersion() {
        return mJsViewItem.getMiniAppVersion();
    }

    /**
     * Answers {"net_status":"1"} when an active network is available, else "0"; the values are
     * strings, unlike the integer codes of getNetworkState.
     */
    @JavascriptInterface
    public String getNetworkTypeStatusImmediate() {
        HashMap<String, Object> map = new HashMap<>();
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            map.put("net_status", "1");
        } else {
            map.put("net_status", "0");
        }
        return Common.toJSON(map);
    }

    /**
     * Current value from the NetSpeed singleton, converted to a decimal string.
     */
    @JavascriptInterface
    public String getNetSpeedValue() {
        return "" + NetSpeed.getInstance().getNetSpeedValue();
    }

    /**
     * Picks the most specific code in a fixed order: Ethernet, then Wi-Fi, then the telephony
     * network type. With an active network, Ethernet down and Wi-Fi connected it returns 2; with
     * neither and an LTE cell link it returns 5; an unlisted mobile type gives 7.
     */
    @JavascriptInterface
    public int getNetworkState() {
        int stateCode = NETWORK_NONE;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return NETWORK_NONE;

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            NetworkInfo ethernetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (ethernetInfo != null) {
                NetworkInfo.State state = ethernetInfo.getState();
                // CONNECTING counts too, so a link still coming up already wins its branch.
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return NETWORK_ETHERNET;
                }
            }

            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return NETWORK_WIFI;
                }
            }

            // Reached only when some network is active but neither Ethernet nor Wi-Fi is connected
            // or connecting.
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE: //lte
                    return NETWORK_4G;
                default:
                    return NETWORK_MOBILE;
            }
        } else {
            stateCode = NETWORK_NONE;
        }

        return stateCode;
    }

    @JavascriptInterface
    public void backToHomepage() {
        // Same path as closePage.
        closePage();
    }

    private void doClosePage() {
        // Finishes the mini app through its own finish method, with true as the argument.
        mJsViewItem.getMiniApp().finish(true);
    }

    /**
     * Only logs and posts; the mini app is finished later on the main thread by doClosePage.
     */
    @Override
    @JavascriptInterface
    public void closePage() {
        Log.d(TAG, "closePage...");
        mMainThreadHandler.post(() -> doClosePage());
    }

    /**
     * Options parsed from params are applied first, then url overrides both the base URL and the
     * URL; params that are not a JSON object are skipped rather than rejected. The notifier starts
     * the app and reports through OpenMiniAppCallback, which holds url and promise.
     */
    @JavascriptInterface
    public void openMiniApp(String url, String params, JsPromise promise) {
        MiniAppParams miniAppParams = new MiniAppParams();
        JSONObject jsonObject = Common.parseObject(params);
        if (jsonObject != null) {
            MiniAppParams.parseJsvConfig(miniAppParams, jsonObject);
        }
        miniAppParams.setBaseUrl(url);
        miniAppParams.setUrl(url);
        JSViewAppNotifier.notifyStartMiniApp(miniAppParams, mJsViewItem.getMiniApp().getAppInfo(), new OpenMiniAppCallback(this, url, promise));
    }

    /**
     * Builds the params exactly like openMiniApp; only the result callback differs.
     */
    @JavascriptInterface
    public void startUrlInNewTab(String url, String params, JsPromise promise) {
        MiniAppParams miniAppParams = new MiniAppParams();
        JSONObject jsonObject = Common.parseObject(params);
        if (jsonObject != null) {
            MiniAppParams.parseJsvConfig(miniAppParams, jsonObject);
        }
        miniAppParams.setBaseUrl(url);
        miniAppParams.setUrl(url);
        JSViewAppNotifier.notifyStartMiniApp(miniAppParams, mJsViewItem.getMiniApp().getAppInfo(), new StartUrlInNewTabCallback(this, promise));
    }

    /**
     * Builds the params exactly like openMiniApp; only the result callback differs.
     */
    @JavascriptInterface
    public void openMiniAppInNewTab(String url, String params, JsPromise promise) {
        MiniAppParams miniAppParams = new MiniAppParams();
        JSONObject jsonObject = Common.parseObject(params);
        if (jsonObject != null) {
            MiniAppParams.parseJsvConfig(miniAppParams, jsonObject);
        }
        miniAppParams.setBaseUrl(url);
        miniAppParams.setUrl(url);
        JSViewAppNotifier.notifyStartMiniApp(miniAppParams, mJsViewItem.getMiniApp().getAppInfo(), new OpenMiniAppInNewTabCallback(this, promise));
    }

    /**
     * Reads the eMMC card identifier from sysfs; an IOException, e.g. where mmcblk0 is absent,
     * yields null.
     */
    @JavascriptInterface
    public String getEmmcCid() {
        try {
            return Common.cat("/sys/class/block/mmcblk0/device/cid");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps an empty or null serial number to null so the page sees one absent value.
     */
    @JavascriptInterface
    public String getSnId() {
        String sn = SystemInfoManager.getSerialNumber();
        return TextUtils.isEmpty(sn) ? null : sn;
    }

    /**
     * Hashes, in this order, a fixed prefix, the wired MAC, the Wi-Fi MAC, the serial number and
     * then MODEL, MANUFACTURER and PRODUCT from getDeviceInfo into an MD5 string. Changing the
     * order or any part changes the ID, so it stays stable only while every input does.
     */
    @JavascriptInterface
    public String getDeviceUUID2() {
        StringBuilder builder = new StringBuilder();
        builder.append("SeldanixLauncher");
        builder.append(getWireMac());
        builder.append(getWifiMac());
        builder.append(SystemInfoManager.getSerialNumber());
        JSONObject jsonObject = Common.parseObject(getDeviceInfo());
        if (jsonObject != null) {
            if (jsonObject.has("MODEL")) {
                builder.append(jsonObject.optString("MODEL"));
            }
            if (jsonObject.has("MANUFACTURER")) {
                builder.append(jsonObject.optString("MANUFACTURER"));
            }
            if (jsonObject.has("PRODUCT")) {
                builder.append(jsonObject.optString("PRODUCT"));
            }
        }
        return MD5Util.getStringMd5(builder.toString());
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public String getDeviceUUID() {
        return SystemInfoManager.getSeldaNixUUID(mContext);
    }

    /**
     * Alias of getDeviceUUID.
     */
    @JavascriptInterface
    public String getUUID() {
        return getDeviceUUID();
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public String getMac() {
        return SystemInfoManager.getMac(mContext);
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public String getWireMac() {
        return Mac.getWireMac(mContext);
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public String getWifiMac() {
        return Mac.getWifiMac(mContext);
    }

    @Override
    @JavascriptInterface
    @Deprecated
    public String getAndroidId() {
        return Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Reads the named system property through SystemInfo.
     */
    @Override
    @JavascriptInterface
    @Deprecated
    public String getSystemProperty(String propStr) {
        return SystemInfo.getSystemProperty(propStr);
    }

    /**
     * Returns 1 when the marker file exists and 0 otherwise.
     */
    @JavascriptInterface
    public int isAppStoreTestMode() {
        File file = new File("data/local/tmp/qcastappstoretest.txt");
        return file.exists() ? 1 : 0;
    }

    /**
     * Reads the Platform meta-data of the application, with an empty string as default.
     */
    @JavascriptInterface
    public String getAppStorePlatform() {
        return SystemInfoManager.getMetaData(mContext.getApplicationContext(), "Platform", "");
    }

    /**
     * Reads the ProductName meta-data of the application, falling back to the fixed default title.
     */
    @JavascriptInterface
    public String getAppName() {
        return SystemInfoManager.getMetaData(mContext.getApplicationContext(), "ProductName", "应用商店");
    }

    @JavascriptInterface
    public String getMode() {
        return Config.getModel();
    }

    /**
     * Serializes the backup plugin base URLs from the launch params as a JSON array string, or
     * returns null when none are configured.
     */
    @JavascriptInterface
    public String getBackupPluginBaseUrl() {
        String[] pluginBaseUrls = mJsViewItem.getMiniApp().getParams().getBackupPluginBaseUrl();
        if (pluginBaseUrls != null) {
            JSONArray baseUrls = new JSONArray();
            for (String baseUrl : pluginBaseUrls) {
                baseUrls.put(baseUrl);
            }
            return baseUrls.toString();
        }
        return null;
    }

    @JavascriptInterface
    public String getPluginBaseUrl() {
        // Read from the item's current params, unlike getBackupPluginBaseUrl, which reads the mini
        // app's launch params.
        return mJsViewItem.getCurrentParams().getPluginBaseUrl();
    }

    /**
     * 1 only when the view exists and is in touch mode, otherwise 0.
     */
    @JavascriptInterface
    public int isInTouchMode() {
        if (mJsView != null && mJsView.isInTouchMode()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Same effect as notifyPageLoaded.
     */
    @JavascriptInterface
    public void indicateHomePageLoadDone() {
        Log.d(TAG, "indicateHomePageLoadDone");
        notifyPageLoadDone();
    }

    /**
     * Only logs and posts; the visibility check runs on the main thread in doNotifyVisibleReady.
     */
    @Override
    @JavascriptInterface
    public void notifyVisibleReady() {
        Log.d(TAG, "notifyVisibleReady from js");
        mMainThreadHandler.post(() -> doNotifyVisibleReady());
    }

    /**
     * Forwards only when the window is VISIBLE and the item and all its ancestors are shown; a
     * VISIBLE window with a GONE parent makes isShown false, and the event is dropped with a
     * warning. selfVisibility is read only for the log.
     */
    private void doNotifyVisibleReady() {
        if (mJsViewItem == null) {
            SentryLogcatAdapter.w(TAG, "notifyVisibleReady: jsViewItem is null");
            return;
        }
        int windowVis = mJsViewItem.getWindowVisibility();
        int selfVisibility = mJsViewItem.getVisibility();
        boolean selfAndAncestorsShown = mJsViewItem.isShown();
        Log.i(TAG, "notifyVisibleReady on main, windowVisibility=" + windowVis
                + ", selfVisibility=" + selfVisibility
                + ", isShown=" + selfAndAncestorsShown);
        if (windowVis == View.VISIBLE && selfAndAncestorsShown) {
            if (mPageStatusListener != null) {
                mPageStatusListener.notifyVisibleReady();
            } else {
                SentryLogcatAdapter.w(TAG, "notifyVisibleReady: pageStatusListener is null");
            }
        } else {
            SentryLogcatAdapter.w(TAG, "notifyVisibleReady skipped: not visible now (window or ancestor/self hidden)");
        }
    }

    /**
     * Shared by notifyPageLoaded and indicateHomePageLoadDone and a no-op without a listener;
     * unlike notifyVisibleReady it calls the listener on the caller's thread.
     */
    @JavascriptInterface
    public void notifyPageLoadDone() {
        Log.d(TAG, "notifyPageLoadDone...");
        if (mPageStatusListener != null) {
            mPageStatusListener.notifyPageLoaded();
        }
    }

    /**
     * Milliseconds since boot from elapsedRealtime, which keeps counting through deep sleep, as a
     * decimal string.
     */
    @JavascriptInterface
    public String getBootTime() {
        return "" + SystemClock.elapsedRealtime();
    }

    /**
     * Does nothing for an empty uri, or when the built intent is null or has no action.
     */
    @JavascriptInterface
    public void sendNativeBroadcast(String uri) {
        if (uri == null || uri.isEmpty()) {
            return;
        }
        Intent intent = Common.makeSELDANIXIntent(mContext, uri);
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * Adds the name once; registering the same string again keeps a single entry, so each event
     * calls it once.
     */
    @JavascriptInterface
    public void registerStateListener(String callback) {
        for (int i = 0; i < mStateCallback.size(); i++) {
            if (mStateCallback.get(i).equals(callback)) {
                return;
            }
        }
        mStateCallback.add(callback);
    }

    /**
     * Removes the first equal entry; since registration blocks duplicates, it is the only one.
     */
    @JavascriptInterface
    public void unRegisterStateListener(String callback) {
        for (int i = 0; i < mStateCallback.size(); i++) {
            if (mStateCallback.get(i).equals(callback)) {
                mStateCallback.remove(i);
                break;
            }
        }
    }

    /**
     * Same duplicate rule as registerStateListener, for the network-change list.
     */
    @JavascriptInterface
    public void registerNetStateListener(String callback) {
        for (int i = 0; i < mNetStateCallback.size(); i++) {
            if (mNetStateCallback.get(i).equals(callback)) {
                return;
            }
        }
        mNetStateCallback.add(callback);
    }

    /**
     * Removes the first equal entry, which registration guarantees is the only one.
     */
    @JavascriptInterface
    public void unRegisterNetStateListener(String callback) {
        for (int i = 0; i < mNetStateCallback.size(); i++) {
            if (mNetStateCallback.get(i).equals(callback)) {
                mNetStateCallback.remove(i);
                break;
            }
        }
    }

    @JavascriptInterface
    public void clearFavourites(JsPromise promise) {
        // Deletion and the authority check happen in doClearFavourites on the main thread.
        mMainThreadHandler.post(() -> doClearFavourites(promise));
    }

    /**
     * Creates the lock on first use and acquires it on every call. SCREEN_BRIGHT_WAKE_LOCK keeps
     * the screen on and bright, and ON_AFTER_RELEASE resets the user-activity timer when released
     * so the screen stays on a little longer.
     */
    @Override
    @JavascriptInterface
    public void screenWakeLockAcquire() {
        if (this.mWl == null) {
            PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                this.mWl = powerManager.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                        "JSView:JsViewRuntimeBridge"
                );
            }
        }
        // A null PowerManager leaves mWl null and makes the call a no-op.
        if (mWl != null)
            mWl.acquire();
    }

    @Override
    @JavascriptInterface
    public void screenWakeLockRelease() {
        // Releases only a held lock and then drops it, so the next acquire builds a fresh one;
        // release() also goes through here.
        if (mWl != null && mWl.isHeld()) {
            mWl.release();
            mWl = null;
        }
    }

    @JavascriptInterface
    public void passthroughCatchedKeyCode(int keyCode, int keyAction) {
    }

    /* Popup */
    @Deprecated
    public void setRuntimeBridgeCustom(RuntimeBridgeCustom custom) {
        // The popup and update-dialog calls below forward to this object and do nothing while it
        // is unset.
        this.mRuntimeBridgeCustom = custom;
    }

    @JavascriptInterface
    public void showUpdateDialog(String updateInfo) {
        if (mRuntimeBridgeCustom != null) {
            mRuntimeBridgeCustom.showUpdateDialog(updateInfo);
        }
    }

    @Override
    @JavascriptInterface
    public void popupGainFocus() {
        Log.d(TAG, "popupGainFocus");
        if (mRuntimeBridgeCustom != null) {
            mRuntimeBridgeCustom.requestWindowFocus();
        }
    }

    @JavascriptInterface
    public void popupDiscardFocus() {
        if (mRuntimeBridgeCustom != null) {
            mRuntimeBridgeCustom.discardWindowFocus();
        }
    }

    @Override
    @JavascriptInterface
    public void popupResizePosition(String alignment, double maxWidth, double maxHeight, double aspectRatio) {
        Log.d(TAG, "popupResizePosition, align:" + alignment + ", max_width:" + maxWidth + ", max_height:" + maxHeight + ", aspect:" + aspectRatio);
        // Alignment and size limits go to the item unchanged; no validation happens here.
        mJsViewItem.popupResizePosition(alignment, maxWidth, maxHeight, aspectRatio);
    }

    @Override
    @JavascriptInterface
    public int warmUpView(int mode, String appUrl) {
        // Starts a mini app in the background with the current engine URL and returns its task id,
        // or -1 when the item has no controller or appUrl is empty. A size mode stored earlier by
        // setPopupInitSize is applied.
        Log.d(TAG, "warmUpView, mode:" + mode + ", app_url" + appUrl);
        if (!(mJsViewItem != null && mJsViewItem.getJsViewController() != null)) {
            SentryLogcatAdapter.e(TAG, "Not support warm up JsView");
            return -1;
        }

        if (TextUtils.isEmpty(appUrl)) {
            return -1;
        }

        // sWarmUpSeq is static and shared by all bridges in the process, and is read before the
        // increment: the first call anywhere returns 1, the next 2, and so on.
        int taskId = sWarmUpSeq;
        ++sWarmUpSeq;

        MiniAppParams params = new MiniAppParams();
        if (mDefaultWarmUpSizeMode != null) {
            params.setSizeMode(mDefaultWarmUpSizeMode);
        }
        params.setEngineUrl(mJsViewItem.getMiniApp().getParams().getEngineUrl());
        params.setUrl(appUrl);
        params.setBaseUrl(appUrl);
        JSViewAppNotifier.notifyStartMiniApp(params, mJsViewItem.getMiniApp().getAppInfo(), new WarmUpViewCallback(this, taskId));
        return taskId;
    }

    @Override
    @JavascriptInterface
    public void warmLoadView(int warmId, String url, boolean loadImmediately, JsPromise promise) {
        CommonUtils.logDebug("warmLoadView:", url, TAG);
        // Requires a controller; the task is posted to the main thread with the promise and the
        // warm id that warmUpView returned.
        if (!(mJsViewItem != null && mJsViewItem.getJsViewController() != null)) {
            SentryLogcatAdapter.e(TAG, "Not support warm load JsView");
            return;
        }

        mMainThreadHandler.post(new WarmLoadViewTask(this, promise, warmId));
    }

    @Override
    @JavascriptInterface
    public void closeWarmedView(int taskId) {
        Log.d(TAG, "closeWarmedView");
        // Requires a controller; the close runs as a WebViewTask for taskId posted to the main
        // thread.
        if (!(mJsViewItem != null && mJsViewItem.getJsViewController() != null)) {
            SentryLogcatAdapter.e(TAG, "Not support close warmed JsView");
            return;
        }

        mMainThreadHandler.post(new WebViewTask(this, taskId, 2));
    }

    @Override
    @JavascriptInterface
    public void openWindow(String url, String params, JsPromise promise) {
        // Builds the params like openMiniApp; OpenWindowResultCallback receives url and promise.
        MiniAppParams miniAppParams = new MiniAppParams();
        JSONObject jsonObject = Common.parseObject(params);
        if (jsonObject != null) {
            MiniAppParams.parseJsvConfig(miniAppParams, jsonObject);
        }
        miniAppParams.setBaseUrl(url);
        miniAppParams.setUrl(url);
        JSViewAppNotifier.notifyStartMiniApp(miniAppParams, mJsViewItem.getMiniApp().getAppInfo(), new OpenWindowResultCallback(this, url, promise));
    }

    @Override
    @JavascriptInterface
    public void onWindowResult(String info) {
        String key = mJsViewItem.getMiniApp().getParams().getKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        File file = new File(mContext.getCacheDir() + "/window_observer/" + key);
        FileOutputStream fos = null;
        try {
            // Wraps the plain stream so Sentry can record the file write.
            fos = SentryFileOutputStream.Factory.create(new FileOutputStream(file), file);
            // getBytes uses the platform default charset, UTF-8 on Android.
            fos.write(("JSViewSDK://" + info).getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @JavascriptInterface
    public void reloadWindow(String url, String params) {
        MiniAppParams miniAppParams = new MiniAppParams();
        JSONObject jsonObject = Common.parseObject(params);
        if (jsonObject != null) {
            MiniAppParams.parseJsvConfig(miniAppParams, jsonObject);
        }
        String targetUrl = url;
        // An empty url reloads the mini app's current base URL.
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = mJsViewItem.getMiniApp().getParams().getBaseUrl();
        }
        miniAppParams.setBaseUrl(targetUrl);
        miniAppParams.setUrl(targetUrl);
        JSViewAppNotifier.notifyStartMiniApp(miniAppParams, mJsViewItem.getMiniApp().getAppInfo(), new ReloadWindowResultCallback(this, targetUrl));
    }

    public final String initSubWindowObserver(JsPromise promise) {
        // Replaces any previous observer with one watching a new file named by the current time in
        // milliseconds, and returns that name, or null when promise is null. A child window must
        // write its result under that name through onWindowResult.
        if (promise == null) {
            return null;
        }
        // The old observer is stopped and released before the field is overwritten, so only one
        // file is watched at a time.
        if (mSubWindowDataObserver != null) {
            mSubWindowDataObserver.stopWatching();
            mSubWindowDataObserver.release();
        }
        String timeStamp = "" + System.currentTimeMillis();
        File file = new File(mContext.getCacheDir() + "/window_observer/" + timeStamp);
        if (!file.exists()) {
            try {
                // Creates cache/window_observer first; a failure is only printed and the observer
                // is still set up.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mSubWindowDataObserver = new SubWindowObserver(file.getPath(), promise);
        mSubWindowDataObserver.startWatching();
        return timeStamp;
    }

    @JavascriptInterface
    public int startNativeApp(String uri) {
        // Returns 0 once the intent is handed to the notifier, which is not the same as the app
        // having started; -1 for a null intent or any exception.
        try {
            Intent intent = Common.makeSELDANIXIntent(mContext, uri);
            if (intent == null) {
                return -1;
            }
            // NEW_TASK is required when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JSViewAppNotifier.notifyStartNativeApp(intent, mJsViewItem.getMiniApp().getAppInfo(), new StartNativeAppCallback(this, intent));
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @JavascriptInterface
    public void openNativeApp(String uri, JsPromise promise) {
        // Rejects with ret 3 and "param error" for a null intent, or with ret 3 and the exception
        // text on failure; otherwise StartNativeAppPromiseCallback receives the promise.
        try {
            Intent intent = Common.makeSELDANIXIntent(mContext, uri);
            if (intent == null) {
                promiseCallback(true, promise, 3, "param error");
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            JSViewAppNotifier.notifyStartNativeApp(intent, mJsViewItem.getMiniApp().getAppInfo(), new StartNativeAppPromiseCallback(this, intent, promise));
        } catch (Exception e) {
            e.printStackTrace();
            promiseCallback(true, promise, 3, e.toString());
        }
    }

    @JavascriptInterface
    public void startServices(String uri, boolean backgroundAllowed) {
        // With backgroundAllowed on Android 8.0 or later it calls startForegroundService, which
        // allows a start from the background but obliges the service to call startForeground soon
        // after; otherwise a plain startService. Exceptions are printed and swallowed.
        if (uri != null && !uri.isEmpty()) {
            Intent intent = Common.makeSELDANIXIntent(mContext, uri);
            if (intent == null) return;
            try {
                if (backgroundAllowed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    androidx.core.content.ContextCompat.startForegroundService(mContext, intent);
                } else {
                    mContext.startService(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @JavascriptInterface
    public String providerInsert(String uri, String valueStr) {
        // Inserts into whatever provider URI the page gives, with values from a JSON object;
        // returns the new row's URI string, or null on bad JSON or when the provider returns null.
        try {
            ContentValues values = convertJsonToContentValues(valueStr);
            Uri insertUri = mContext.getContentResolver().insert(Uri.parse(uri), values);
            return insertUri != null ? insertUri.toString() : null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies each top-level key by its runtime type; nested objects, arrays and JSON null match no
     * branch and are left out. E.g. {"a":1,"b":"x","c":[1]} yields a as a number and b as "x",
     * with no c.
     */
    private static ContentValues convertJsonToContentValues(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        ContentValues contentValues = new ContentValues();

        java.util.Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);

            if (value instanceof String) {
                contentValues.put(key, (String) value);
            } else if (value instanceof Byte) {
                contentValues.put(key, (Byte) value);
            } else if (value instanceof Short) {
                contentValues.put(key, (Short) value);
            } else if (value instanceof Integer) {
                contentValues.put(key, (Integer) value);
            } else if (value instanceof Long) {
                contentValues.put(key, (Long) value);
            } else if (value instanceof Float) {
                contentValues.put(key, (Float) value);
            } else if (value instanceof Double) {
                contentValues.put(key, (Double) value);
            } else if (value instanceof Boolean) {
                contentValues.put(key, (Boolean) value);
            }
        }

        return contentValues;
    }

    @Override
    public int providerUpdate(String uri, String valuesStr, String selection, String selectionArgs) {
        // selectionArgs is a JSON array string such as ["5"]; any failure, including bad JSON,
        // returns 0 rows.
        try {
            String[] selectionArgsArray = null;
            if (selectionArgs != null) {
                JSONArray jsonArray = new JSONArray(selectionArgs);
                selectionArgsArray = convertJsonArrayToStringArray(jsonArray);
            }

            ContentValues values = convertJsonToContentValues(valuesStr);

            return mContext.getContentResolver().update(Uri.parse(uri), values, selection, selectionArgsArray);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    @JavascriptInterface
    public String providerQuery(String uri, String projection, String selection, String selectionArgs, String sortOrder) {
        // Returns the rows as a JSON array of objects keyed by column name, "[]" for a null or
        // empty cursor, and null on any exception such as malformed projection JSON.
        try {
            String[] projectionArray = null;
            if (projection != null) {
                JSONArray jsonArray = new JSONArray(projection);
                projectionArray = convertJsonArrayToStringArray(jsonArray);
            }

            String[] selectionArgsArray = null;
            if (selectionArgs != null) {
                JSONArray jsonArray = new JSONArray(selectionArgs);
                selectionArgsArray = convertJsonArrayToStringArray(jsonArray);
            }

            // try-with-resources closes the cursor after conversion and skips close when query
            // returned null.
            try (Cursor cursor = mContext.getContentResolver().query(
                    Uri.parse(uri),
                    projectionArray,
                    selection,
                    selectionArgsArray,
                    sortOrder)) {
                JSONArray jsonArray = convertCursorToJson(cursor);
                return jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int providerDelete(String uri, String selection, String selectionArgs) {
        // selectionArgs uses the same JSON array form as providerUpdate; any failure returns 0
        // rows.
        try {
            String[] selectionArgsArray = null;
            if (selectionArgs != null) {
                JSONArray jsonArray = new JSONArray(selectionArgs);
                selectionArgsArray = convertJsonArrayToStringArray(jsonArray);
            }
            return mContext.getContentResolver().delete(Uri.parse(uri), selection, selectionArgsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static String[] convertJsonArrayToStringArray(JSONArray jsonArray) {
        // An element that getString rejects is printed and left null, keeping the output length
        // equal to the input's.
        if (jsonArray == null) return null;

        String[] stringArray = new String[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                stringArray[i] = jsonArray.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringArray;
    }

    private static JSONArray convertCursorToJson(Cursor cursor) {
        // INTEGER columns become long, FLOAT become float, BLOB the raw byte array and NULL
        // JSONObject.NULL, so null columns still appear as keys.
        JSONArray jsonArray = new JSONArray();
        if (cursor != null && cursor.moveToFirst()) {
            int columnCount = cursor.getColumnCount();
            do {
                JSONObject jsonObject = new JSONObject();
                for (int i = 0; i < columnCount; i++) {
                    String columnName = cursor.getColumnName(i);
                    try {
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER:
                                jsonObject.put(columnName, cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                jsonObject.put(columnName, cursor.getFloat(i));
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                                jsonObject.put(columnName, cursor.getString(i));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                jsonObject.put(columnName, cursor.getBlob(i));
                                break;
                            case Cursor.FIELD_TYPE_NULL:
                                jsonObject.put(columnName, JSONObject.NULL);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                jsonArray.put(jsonObject);
            } while (cursor.moveToNext());
        }
        return jsonArray;
    }

    @JavascriptInterface
    public String getAppInfo() {
        // Reports this package's name, version and market code. mac is filled without colons
        // (AA:BB:CC becomes AABBCC) only when the pre-upgrade marker file exists, else it is
        // empty. A lookup or JSON failure returns "{}".
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("PackageName", packageInfo.packageName);
            jsonObject.put("VersionName", packageInfo.versionName);
            jsonObject.put("VersionCode", packageInfo.versionCode);
            jsonObject.put("MarketCode", JSViewSDKInfo.getInstance().getMarketCode());

            File file = new File("data/local/tmp/appstorepreupgrade.txt");
            if (file.exists()) {
                jsonObject.put("mac", SystemInfo.getMacAddress(mContext).replace(":", ""));
            } else {
                jsonObject.put("mac", "");
            }

            return jsonObject.toString();
        } catch (JSONException e) {
            SentryLogcatAdapter.e(TAG, "getAppInfo JSON error");
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            SentryLogcatAdapter.e(TAG, "getAppInfo JSON error");
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Rejects with exist when an entry for the name is already stored; otherwise writes it with no
     * dialog through addFavouriteToProvide.
     */
    public final void addFavouriteSilent(String url, MiniAppInfo info, JsPromise promise) {
        String favourite = getFavouriteProvide(info.getAppName());
        if (favourite != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_EXIST);
            promise.reject(Common.toJSON(map));
            return;
        }
        addFavouriteToProvide(url, info, promise);
    }

    /**
     * Checks for an existing entry on the calling thread, then shows the confirmation dialog on
     * the main thread; the dialog listeners receive the map, promise, url and info.
     */
    public final void addFavourite(String url, MiniAppInfo info, JsPromise promise) {
        Log.d(TAG, "appName: " + info.getAppName());
        Log.d(TAG, "title: " + info.getAppTitle());
        Log.d(TAG, "icon: " + info.getAppIcon());
        Log.d(TAG, "version: " + info.getAppVersion());
        HashMap<String, Object> map = new HashMap<>();
        String favourite = getFavouriteProvide(info.getAppName());
        if (favourite != null) {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_EXIST);
            promise.reject(Common.toJSON(map));
            return;
        }
        mMainThreadHandler.post(() -> doAddFavouriteWithDialog(map, promise, url, info));
    }

    private void doAddFavourite(String url, HashMap map, JsPromise promise) {
        // Parses the URL into mini app params; AddFavouriteParserCallback receives url, map and
        // promise for the next step.
        JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(Uri.parse(url), null, new AddFavouriteParserCallback(this, url, map, promise));
    }

    private void doAddFavouriteWithDialog(HashMap map, JsPromise promise, String url, MiniAppInfo info) {
        FavouriteDialog mDialog = new FavouriteDialog(mContext);
        mDialog.setTitle("收藏提示");
        // Market code 109 selects one wording of the hint text; every other code gets the other
        // one.
        if (JSViewSDKInfo.getInstance().getMarketCode() == 109) {
            mDialog.setContent(Common.toDBC("成功收藏后，下次可在“我的应用-小程序”中打开，使用更方便"));
        } else {
            mDialog.setContent(Common.toDBC("成功收藏后，下次可在“我的应用-小程序之家”中打开，使用更方便"));
        }
        mDialog.setReferrer(mJsViewItem.getMiniAppName());
        mDialog.setLeftBtn("确定");
        mDialog.setRightBtn("取消");
        mDialog.setContentGravity(3);
        mDialog.setOnCancelListener(new FavouriteCancelListener(this, map, promise, mDialog, 0));
        mDialog.setOnBtnClickListener(new FavouriteDialogClickListener(this, mDialog, url, info, promise, map));
        mDialog.show();
    }

    private void doAddFavouriteSilent(String url, HashMap map, JsPromise promise) {
        // Parses the URL like doAddFavourite but hands the result to
        // AddFavouriteSilentParserCallback.
        JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(Uri.parse(url), null, new AddFavouriteSilentParserCallback(this, url, map, promise));
    }

    private void doUpdateFavourite(String url, HashMap map, JsPromise promise) {
        // Parses the URL and hands the result, with map and promise, to
        // FavouriteAddParserCallback.
        JSViewApp.getInstance().getMiniAppParamsParser().parseUrl(Uri.parse(url), null, new FavouriteAddParserCallback(this, url, map, promise));
    }

    private void doRemoveFavourite(String appName, JsPromise promise) {
        // Fails with not_found when nothing is stored. For an app that is not a system TV mini
        // app, the current app's first signature must equal the stored signKey; a missing list, a
        // mismatch or a missing stored signKey (equals on null lands in the catch) all reject with
        // get_signkey_fail. Only then is the dialog shown.
        HashMap<String, Object> map = new HashMap<>();
        String favourite = getFavouriteProvide(appName);
        if (favourite == null || favourite.isEmpty()) {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_NOTFOUND);
            promise.reject(Common.toJSON(map));
            return;
        }
        JSONObject jsonObject = Common.parseObject(favourite);
        if (!mJsViewItem.isSystemTvMiniAPP()) {
            try {
                ArrayList<String> miniAppSignatureList = mJsViewItem.getMiniAppSignature();
                if (miniAppSignatureList == null || miniAppSignatureList.size() <= 0) {
                    map.put("code", "fail");
                    map.put("error", FAVOURITE_ERROR_SIGNKEY);
                    promise.reject(Common.toJSON(map));
                    return;
                } else {
                    String signKey = miniAppSignatureList.get(0);
                    String signKeyLocal = jsonObject.optString("signKey", null);
                    if (!signKeyLocal.equals(signKey)) {
                        // 签名冲突
                        Log.d(TAG, "getFavourite signKey not valid, signKey:" + signKey + ", signKeyLocal:" + signKeyLocal);
                        map.put("code", "fail");
                        map.put("error", FAVOURITE_ERROR_SIGNKEY);
                        promise.reject(Common.toJSON(map));
                        return;
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "getFavourite signKey not valid!", e);
                map.put("code", "fail");
                map.put("error", FAVOURITE_ERROR_SIGNKEY);
                promise.reject(Common.toJSON(map));
                return;
            }
        }
        FavouriteDialog mDialog = new FavouriteDialog(mContext);
        mDialog.setTitle("确定取消收藏吗？");
        mDialog.setReferrer(mJsViewItem.getMiniAppName());
        mDialog.setContent("取消收藏后，将从我的小程序中移除");
        mDialog.setLeftBtn("确定");
        mDialog.setRightBtn("取消");
        mDialog.setContentGravity(1);

        mDialog.setOnCancelListener(new FavouriteCancelListener(this, map, promise, mDialog, 1));
        mDialog.setOnBtnClickListener(new RemoveFavouriteDialogClickListener(this, mDialog, appName, promise, map));
        mDialog.show();
    }

    private void doRemoveFavouriteSilent(String name, JsPromise promise) {
        // Only a system TV mini app may remove silently, and only an entry that exists;
        // removeFavouriteProvide then deletes it and resolves success.
        HashMap<String, Object> map = new HashMap<>();
        if (mJsViewItem.isSystemTvMiniAPP()) {
            String favourite = getFavouriteProvide(name);
            if (favourite == null || favourite.isEmpty()) {
                map.put("code", "fail");
                map.put("error", FAVOURITE_ERROR_NOTFOUND);
                promise.reject(Common.toJSON(map));
                return;
            }
            removeFavouriteProvide(name, promise);
        } else {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_AUTHORITY);
            promise.reject(Common.toJSON(map));
        }
    }

    private void doClearHistory(JsPromise promise) {
        // Clears the whole history table through the clear URI; only a system TV mini app may do
        // this.
        if (mJsViewItem.isSystemTvMiniAPP()) {
            String baseUrl = CONTENT + mContext.getPackageName() + AUTHORITY + "/" + BASE_PATH;
            ContentResolver contentResolver = mContext.getContentResolver();
            Uri itemUri = Uri.parse(baseUrl + "/history" + "/" + OPTION_CLEAR);
            contentResolver.delete(itemUri, null, null);
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "success");
            map.put("error", "");
            promise.resolve(Common.toJSON(map));
        } else {
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_AUTHORITY);
            promise.reject(Common.toJSON(map));
        }
    }

    private void doClearFavourites(JsPromise promise) {
        // Clears the whole favourite table through the clear URI; only a system TV mini app may do
        // this.
        HashMap<String, Object> map = new HashMap<>();
        boolean isSystemTvMiniAPP = mJsViewItem.isSystemTvMiniAPP();
        if (isSystemTvMiniAPP) {
            final String baseUrl = CONTENT + mContext.getPackageName() + AUTHORITY + "/" + BASE_PATH;
            ContentResolver contentResolver = mContext.getContentResolver();
            final Uri itemUri = Uri.parse(baseUrl + "/favourite" + "/" + OPTION_CLEAR);
            contentResolver.delete(itemUri, null, null);
            map.put("code", "success");
            map.put("error", "");
            promise.resolve(Common.toJSON(map));
        } else {
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_AUTHORITY);
            promise.reject(Common.toJSON(map));
        }
    }

    private void doTryNextBackupIntent() {
        // Forwards to the page status listener, if any; runs on the main thread via
        // tryNextBackupIntent.
        if (mPageStatusListener != null) {
            mPageStatusListener.tryNextBackupIntent();
        }
    }

    @JavascriptInterface
    public void tryNextBackupIntent() {
        mMainThreadHandler.post(() -> doTryNextBackupIntent());
    }

    // Entry points of the Bridge*Runnables and of loader.core.TaskRunnable kind 2.
    public static void invokeClosePage(JsViewRuntimeBridge bridge) {
        // Each helper only forwards to the private do method, so the same main-thread expectations
        // hold as when the bridge posts the call itself.
        bridge.doClosePage();
    }

    public static void invokeTryNextBackupIntent(JsViewRuntimeBridge bridge) {
        bridge.doTryNextBackupIntent();
    }

    public static void invokeNotifyVisibleReady(JsViewRuntimeBridge bridge) {
        bridge.doNotifyVisibleReady();
    }

    public static void invokeAddFavouriteSilent(JsViewRuntimeBridge bridge, String url, HashMap map, JsPromise promise) {
        bridge.doAddFavouriteSilent(url, map, promise);
    }

    public static void invokeUpdateFavourite(JsViewRuntimeBridge bridge, String url, HashMap map, JsPromise promise) {
        bridge.doUpdateFavourite(url, map, promise);
    }

    public static void invokeAddFavourite(JsViewRuntimeBridge bridge, String url, HashMap map, JsPromise promise) {
        bridge.doAddFavourite(url, map, promise);
    }

    public static void invokeRemoveFavourite(JsViewRuntimeBridge bridge, String appName, JsPromise promise) {
        bridge.doRemoveFavourite(appName, promise);
    }

    public static void invokeRemoveFavouriteSilent(JsViewRuntimeBridge bridge, String name, JsPromise promise) {
        bridge.doRemoveFavouriteSilent(name, promise);
    }

    public static void invokeClearHistory(JsViewRuntimeBridge bridge, JsPromise promise) {
        bridge.doClearHistory(promise);
    }

    public static void invokeClearFavourites(JsViewRuntimeBridge bridge, JsPromise promise) {
        bridge.doClearFavourites(promise);
    }

    public static void invokeAddFavouriteWithDialog(JsViewRuntimeBridge bridge, HashMap map, JsPromise promise, String url, MiniAppInfo info) {
        bridge.doAddFavouriteWithDialog(map, promise, url, info);
    }

    private static final int WARM_UP_MODE_FULL = 1;
    private static final int WARM_UP_MODE_ENGINE = 2;
    private static int sWarmUpSeq = 1;
    /**
     * Size mode applied to later warm-up launches; null until setPopupInitSize is called.
     */
    private String mDefaultWarmUpSizeMode;

    @Override
    @JavascriptInterface
    public void setPopupInitSize(String size) {
        CommonUtils.logDebug("setPopupInitSize:", size, TAG);
        // Only stored; it affects warmUpView calls made afterwards, not views already warmed.
        mDefaultWarmUpSizeMode = size;
    }

    @JavascriptInterface
    public String getAddress() {
        // Address value from Config.
        return Config.getAddress();
    }

    public void onStart() {
        // Host lifecycle hook: each registered state callback is evaluated with the event name,
        // e.g. a callback named onAppState becomes onAppState('onStart'). Nothing is sent while
        // the view is missing.
        Log.d(TAG, "start");
        if (mJsView == null) {
            return;
        }
        if (mStateCallback != null) {
            for (int i = 0; i < mStateCallback.size(); i++) {
                String javaScript = CommonUtils.appendPair(new StringBuilder(),
                        mStateCallback.get(i), "('onStart')");
                mJsView.evaluateJavascript(javaScript);
            }
        }
    }

    public void onStop() {
        // Same replay as onStart, with 'onStop' as the event name.
        Log.d(TAG, "stop");
        if (mJsView == null) {
            return;
        }
        if (mStateCallback != null) {
            for (int i = 0; i < mStateCallback.size(); i++) {
                String javaScript = CommonUtils.appendPair(new StringBuilder(),
                        mStateCallback.get(i), "('onStop')");
                mJsView.evaluateJavascript(javaScript);
            }
        }
    }

    public void onPause() {
        // Same replay as onStart, with 'onPause' as the event name.
        Log.d(TAG, "pause");
        if (mJsView == null) {
            return;
        }
        if (mStateCallback != null) {
            for (int i = 0; i < mStateCallback.size(); i++) {
                String javaScript = CommonUtils.appendPair(new StringBuilder(),
                        mStateCallback.get(i), "('onPause')");
                mJsView.evaluateJavascript(javaScript);
            }
        }
    }

    public void onResume() {
        // Same replay as onStart, with 'onResume' as the event name.
        Log.d(TAG, "resume");
        if (mJsView == null) {
            return;
        }
        if (mStateCallback != null) {
            for (int i = 0; i < mStateCallback.size(); i++) {
                String javaScript = CommonUtils.appendPair(new StringBuilder(),
                        mStateCallback.get(i), "('onResume')");
                mJsView.evaluateJavascript(javaScript);
            }
        }
    }

    public void onHide() {
        // Same replay as onStart, with 'onHide' as the event name.
        Log.d(TAG, "onHide");
        if (mJsView == null) {
            return;
        }
        if (mStateCallback != null) {
            for (int i = 0; i < mStateCallback.size(); i++) {
                String javaScript = CommonUtils.appendPair(new StringBuilder(),
                        mStateCallback.get(i), "('onHide')");
                mJsView.evaluateJavascript(javaScript);
            }
        }
    }

    public void onShow() {
        // Same replay as onStart, with 'onShow' as the event name.
        Log.d(TAG, "onShow");
        if (mJsView == null) {
            return;
        }
        if (mStateCallback != null) {
            for (int i = 0; i < mStateCallback.size(); i++) {
                String javaScript = CommonUtils.appendPair(new StringBuilder(),
                        mStateCallback.get(i), "('onShow')");
                mJsView.evaluateJavascript(javaScript);
            }
        }
    }

    @JavascriptInterface
    public void preDownloadSdk(String miniAppChannel, JsPromise jsPromise) {
        // Starts an SDK download for the channel; VersionReadyPromiseCallback holds the promise,
        // and an exception thrown right away rejects it with the exception text.
        try {
            JsView.preDownloadSdk(mContext, miniAppChannel, new VersionReadyPromiseCallback(jsPromise));
        } catch (Exception e) {
            jsPromise.reject(e.toString());
        }
    }

    @JavascriptInterface
    public void addFavoriteAppSilent(String jsonInfo, JsPromise promise) {
        // Builds the entry from page-supplied JSON, then fetches the app at URL to get its
        // signature before writing silently. Unlike the deprecated addFavouriteSilent there is no
        // system-app check, and missing fields become empty strings through optString.
        JSONObject jsonObject = Common.parseObject(jsonInfo);
        if (jsonObject == null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("code", "fail");
            map.put("error", FAVOURITE_ERROR_PARAM);
            promise.reject(Common.toJSON(map));
            return;
        }

        MiniAppInfo info = new MiniAppInfo();
        info.setAppName(jsonObject.optString("appName"));
        info.setAppTitle(jsonObject.optString("title"));
        info.setAppIcon(jsonObject.optString("icon"));
        info.setAppVersion(jsonObject.optString("version"));
        info.setAppRectIcon(jsonObject.optString("rectIcon"));
        // The page's info carries no signature; it is read from the mini app at the URL.
        String url = jsonObject.optString("URL");
        // The write happens inside the callback, on whatever thread it is called from;
        // addFavouriteSilent then checks for an existing entry and settles the promise.
        GetTvMiniAppInfoByUrl(url, (resultCode, signed) -> {
            info.setAppSignature(signed.getAppSignature());
            addFavouriteSilent(url, info, promise);
        });
    }
}
