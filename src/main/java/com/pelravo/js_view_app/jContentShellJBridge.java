/*
 * Exposes device, app and network queries, plus install, uninstall and navigation actions, to
 * script in a JsView under the name jContentShellJBridge. Script registers callback function names
 * as strings. Host lifecycle, network and install hooks then build calls on those names and run
 * them through evaluateJavascript. install records a pending path and package; the next onResume
 * or install result reports on them and clears both. mNetworkStatus is seeded from the live
 * connection, so script only hears real transitions.
 */
package com.pelravo.js_view_app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.seldanix.process_utils.DiskIOUtils;

import com.solvetra.data_collector_common.SystemInfo;
import com.solvetra.jsview.JsView;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.MD5Util;
import com.pelravo.js_view_app.util.Mac;
import com.pelravo.js_view_app.util.NetSpeed;
import com.pelravo.js_view_app.util.NetworkHelper;
import com.pelravo.js_view_app.util.PageStatusListener;
import com.pelravo.js_view_app.util.SystemInfoManager;
import com.pelravo.js_view_app.view.JSViewItem;

import util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

@Deprecated
public class jContentShellJBridge {
    static String TAG = "jContentShellJBridge";
    private Context mContext;
    /**
     * Callback names for lifecycle events. Registration skips duplicates, so each name is called
     * once per event.
     */
    private List<String> mStateCallback;
    /**
     * Callback names for network changes, kept duplicate-free the same way.
     */
    private List<String> mNetStateCallback;
    private JsView mJsView;
    JSViewItem mJsViewItem;
    /**
     * Together with mCurrentInstallPath, a non-null value marks an install started by install()
     * that has not yet been reported.
     */
    private String mCurrentInstallPackageName;
    /**
     * Stored without the .apk suffix, which is appended wherever the file is opened.
     */
    private String mCurrentInstallPath;
    /**
     * Single script function that receives install results as a JSON string. While it is null,
     * evaluateInstallUninstall does nothing at all.
     */
    private String installUninstallCallback;

    private PageStatusListener mPageStatusListener;

    /**
     * Last network state sent to script: 1 connected, 0 not. netStateChange compares against it
     * and only notifies on a change.
     */
    private int mNetworkStatus;

    /**
     * Returns null and logs when the item is null, so callers must check the result before
     * forwarding lifecycle calls.
     */
    public static jContentShellJBridge enableBridge(Context context, final JSViewItem jsViewItem, PageStatusListener listener) {
        if (jsViewItem != null) {
            jContentShellJBridge jsContentShellJBridge = new jContentShellJBridge(context, jsViewItem, listener);
            jsViewItem.getJsView().addJavascriptInterface(jsContentShellJBridge, "jContentShellJBridge");
            return jsContentShellJBridge;
        }
        SentryLogcatAdapter.e(TAG, "Error: invalid jsview");
        return null;
    }

    public jContentShellJBridge(Context context, JSViewItem jsViewItem, PageStatusListener listener) {// 存放注册的接口列表
        mStateCallback = new ArrayList<>();
        mNetStateCallback = new ArrayList<>();
        mContext = context;
        mJsViewItem = jsViewItem;
        mJsView = jsViewItem.getJsView();

        installUninstallCallback = null;

        mCurrentInstallPackageName = null;
        mCurrentInstallPath = null;
        mPageStatusListener = listener;
        // Because the initial value matches the current connection, a first netStateChange that
        // agrees with it sends nothing.
        if (NetworkHelper.getInstance().isConnected(context)) {
            mNetworkStatus = 1;
        } else {
            mNetworkStatus = 0;
        }
    }

    @JavascriptInterface
    public int getSeldaNixHomepageVersion() {
        PackageManager pm = mContext.getPackageManager();
        int versionCode = -1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            // On API 28 and later, the long version code is narrowed to int; older builds read the
            // int field. -1 comes back if the package lookup fails.
            if (Build.VERSION.SDK_INT >= 28) {
                versionCode = (int) packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @JavascriptInterface
    public String getAppName() {
        // Falls back to a fixed default name when the manifest metadata has no ProductName.
        return SystemInfoManager.getMetaData(mContext.getApplicationContext(), "ProductName", "应用商店");
    }

    @JavascriptInterface
    public String getAppInfo() {
        String name = mContext.getPackageName();
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(name, 0);
            JSONObject object = new JSONObject();
            object.put("PackageName", packageInfo.packageName);
            object.put("VersionName", packageInfo.versionName);
            object.put("VersionCode", packageInfo.versionCode);
            object.put("Vendor", SystemInfoManager.getMetaData(mContext.getApplicationContext(), "MarketCode", 1));
            // The MAC, with colons stripped, is included only when this marker file exists;
            // otherwise mac is an empty string.
            File file = new File("data/local/tmp/appstorepreupgrade.txt");
            if (file.exists()) {
                object.put("mac", SystemInfo.getMacAddress(mContext).replace(":", ""));
            } else {
                object.put("mac", "");
            }
            return object.toString();
        } catch (JSONException e) {
            SentryLogcatAdapter.e(TAG, "getDeviceInfo JSON error");
        } catch (PackageManager.NameNotFoundException e) {
            SentryLogcatAdapter.e(TAG, "getDeviceInfo JSON error");
        }
        // Both failure paths return an empty JSON object rather than null.
        return "{}";
    }

    @JavascriptInterface
    public String getAppStorePlatform() {
        return SystemInfoManager.getMetaData(mContext.getApplicationContext(), "Platform", "");
    }

    @JavascriptInterface
    public String getDeviceUUID() {
        // MD5 of a fixed prefix, getMac() and the serial number. The id stays the same as long as
        // those inputs do.
        return MD5Util.getStringMd5("ExampleLauncher" + getMac() + SystemInfoManager.getSerialNumber());
    }

    @JavascriptInterface // 获取硬件信息
    public String getDeviceInfo() {
        try {
            JSONObject object = new JSONObject();
            object.put("MODEL", Build.MODEL);
            object.put("SDK_INT", Build.VERSION.SDK_INT);
            object.put("VERSION", Build.VERSION.RELEASE);
            object.put("BOARD", Build.BOARD);
            object.put("BRAND", Build.BRAND);
            object.put("DEVICE", Build.DEVICE);
            object.put("DISPLAY", Build.DISPLAY);
            object.put("MANUFACTURER", Build.MANUFACTURER);
            object.put("PRODUCT", Build.PRODUCT);
            return object.toString();
        } catch (JSONException e) {
            SentryLogcatAdapter.e(TAG, "getDeviceInfo JSON error");
            return "{}";
        }

    }

    @JavascriptInterface
    public void backToHomepage() {
        // Posting to the main looper makes FinishMiniAppTask run on the UI thread, whichever
        // thread script called from.
        new Handler(Looper.getMainLooper()).post(new FinishMiniAppTask(this));
    }

    @JavascriptInterface
    public void indicateHomePageLoadDone() {
        Log.d(TAG, "indicateHomePageLoadDone");
        notifyPageLoadDone();
    }

    @JavascriptInterface
    public void setAppInstallingMsgListener(final String callback) {
        // Overwrites any earlier name; only one install listener is kept.
        installUninstallCallback = callback;
    }

    @JavascriptInterface
    public String getNetworkTypeStatusImmediate() {
        Map<String, Object> map = new HashMap<>();
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Here net_status is the string "1" or "0", unlike the int passed to net-state callbacks.
        if (networkInfo != null && networkInfo.isAvailable()) {
            map.put("net_status", "1");
        } else {
            map.put("net_status", "0");
        }
        return Common.toJSON(map);
    }

    @JavascriptInterface
    public String getMac() {
        // Prefers the wired MAC and falls back to Wi-Fi when it is null or empty. The result can
        // still be null or empty.
        String mac = Mac.getWireMac(mContext);
        if (mac == null || mac.isEmpty()) {
            mac = Mac.getWifiMac(mContext);
        }
        return mac;
    }

    @JavascriptInterface
    public String getWifiMac() {
        return Mac.getWifiMac(mContext);
    }

    @JavascriptInterface
    public String getNetSpeedValue() {
        return "" + NetSpeed.getInstance().getNetSpeedValue();
    }

    @JavascriptInterface
    public String getWireMac() {
        return Mac.getWireMac(mContext);
    }

    @JavascriptInterface
    public void startNativeApp(String packageName) {
        Intent intent = Common.makeSELDANIXIntent(mContext, packageName);
        if (intent == null) {
            return;
        }
        // NEW_TASK is required because mContext is not necessarily an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void addJsCatchedKeyCode(int keyCode) {
    }

    @JavascriptInterface
    public void passthroughCatchedKeyCode(int keyCode, int action) {
    }

    @JavascriptInterface
    public void startUrlInNewTab(String url, String param) {
        // Options parsed from param are applied first, then url overwrites both url and base url.
        // For example, a base url inside param is always replaced by url.
        MiniAppParams jsParam = new MiniAppParams();
        JSONObject jsvconfig = Common.parseObject(param);
        if (jsvconfig != null) {
            MiniAppParams.parseJsvConfig(jsParam, jsvconfig);
        }
        jsParam.setUrl(url);
        jsParam.setBaseUrl(url);
        // Launches the new mini app under the current item's app info; OpenInNewTabCallback
        // receives the outcome along with this bridge.
        JSViewAppNotifier.notifyStartMiniApp(jsParam, mJsViewItem.getMiniApp().getAppInfo(), new OpenInNewTabCallback(this));
    }

    @JavascriptInterface
    public void reportJSUserLog2(String log) {
        Log.i(TAG, "Log:" + log);
    }

    @JavascriptInterface
    public int isAppStoreTestMode() {
        // Returns 1 when the marker file exists, else 0.
        File file = new File("data/local/tmp/qcastappstoretest.txt");
        if (!file.exists()) {
            return 0;
        } else {
            return 1;
        }
    }

    @JavascriptInterface
    public void install(final String mCurrentInstallPath, final String mCurrentInstallPackageName) {
        CommonUtils.logDebug("开始执行安装:", mCurrentInstallPath, TAG);
        // These are recorded before the existence check. A missing file therefore still leaves a
        // pending install, which the next onResume reports as installfail.
        this.mCurrentInstallPackageName = mCurrentInstallPackageName;
        this.mCurrentInstallPath = mCurrentInstallPath;

        File file = new File(CommonUtils.concat(mCurrentInstallPath, ".apk"));
        if (!file.exists())
            return;
        try {
            // A failed permission change is only printed; the installer is launched anyway.
            DiskIOUtils.chmod(file, 420);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 24, a file Uri cannot be handed to another app. The file is shared through a
        // FileProvider content Uri with a read grant, and the authority must match the provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SentryLogcatAdapter.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(mContext, "qcode." + mContext.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            SentryLogcatAdapter.w(TAG, "正常进行安装");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void uninstall(final String packageName) {
        // Opens the system uninstall prompt. No result is reported back through this bridge.
        Uri uri = Uri.fromParts("package", packageName, null);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public String getSystemProperty(String name) {
        return SystemInfo.getSystemProperty(name);
    }

    @JavascriptInterface
    public String getAppConfigJSON() {
        Map<String, Object> map = new HashMap<>();
        map.put("seed", "yes");
        return Common.toJSON(map);
    }

    @JavascriptInterface
    public void registerStateListener(String callback) {
        // Linear scan keeps names unique; registering an existing name again does nothing.
        for (int i = 0; i < mStateCallback.size(); i++) {
            if (mStateCallback.get(i).equals(callback)) {
                return;
            }
        }
        mStateCallback.add(callback);
    }

    @JavascriptInterface
    public void unRegisterStateListener(String callback) {
        // Removes the first match only, which is the only one since registration skips duplicates.
        for (int i = 0; i < mStateCallback.size(); i++) {
            if (mStateCallback.get(i).equals(callback)) {
                mStateCallback.remove(i);
                break;
            }
        }
    }

    @JavascriptInterface
    public void registerNetStateListener(String callback) {
        // Same duplicate check as registerStateListener, applied to the network list.
        for (int i = 0; i < mNetStateCallback.size(); i++) {
            if (mNetStateCallback.get(i).equals(callback)) {
                return;
            }
        }
        mNetStateCallback.add(callback);
    }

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
    public int isInTouchMode() {
        // Answers 1 or 0 rather than a boolean; a null mJsView counts as 0.
        if (mJsView != null && mJsView.isInTouchMode()) {
            return 1;
        }
        return 0;
    }

    @JavascriptInterface
    public String getInstalledApps(String unUsed) {
        PackageManager pm = mContext.getPackageManager();
        // GET_ACTIVITIES is requested so hasActivity can be read from packageInfo.activities.
        List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);

        JSONArray arr = new JSONArray();
        for (PackageInfo packageInfo : packageInfos) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("packageName", packageInfo.packageName);
                jsonObject.put("versionName", packageInfo.versionName);
                jsonObject.put("versionCode", packageInfo.versionCode);
                jsonObject.put("isSystemApp", (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                jsonObject.put("hasActivity", (packageInfo.activities != null && packageInfo.activities.length > 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arr.put(jsonObject);
        }

        return arr.toString();
    }

    @JavascriptInterface
    public boolean isStandaloneAppStore() {
        return true;
    }

    @JavascriptInterface
    public void parseVideoSeldanix(String videoId, boolean isPlayList, String config, String result) {
    }

    /**
     * The result map must contain an action key. When the action is installfail, the pending path
     * and package are added before sending.
     */
    public void evaluateInstallUninstall(final Map<String, Object> result) {
        // With no callback registered, nothing happens: the pending install and its file are kept.
        if (installUninstallCallback != null) {
            if (result.get("action").equals("installfail")) {
                result.put("file_path", mCurrentInstallPath);
                result.put("packageName", mCurrentInstallPackageName);
            }
            // The JSON is wrapped in single quotes, producing a call like
            // cb('{"action":"installfail",...}').
            String js = installUninstallCallback + "('" + Common.toJSON(result) + "')";
            Log.d(TAG, js);
            if (mJsView != null)
                mJsView.evaluateJavascript(js);
            // After reporting, the .apk for the pending install is deleted whatever the action,
            // and both pending fields are cleared.
            if (mCurrentInstallPath != null) {
                File file = new File(CommonUtils.concat(mCurrentInstallPath, ".apk"));
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
            }
            mCurrentInstallPackageName = null;
            mCurrentInstallPath = null;
        }
    }

    public void onStart() {
        Log.d(TAG, "start");
        String script = "";
        if (mJsView != null) {
            if (mStateCallback != null) {
                for (int i = 0; i < mStateCallback.size(); i++) {
                    // One script is evaluated per registered name, in registration order.
                    script = CommonUtils.appendPair(new StringBuilder(), mStateCallback.get(i), "('onStart')");
                    mJsView.evaluateJavascript(script);
                }
            }
        }
    }

    public void onResume() {
        Log.d(TAG, "resume");
        if (mJsView == null) {
            return;
        }
        String script = "";
        // An install still pending when the page resumes is reported as a cancelled install:
        // action installfail, error_msg failed.
        if (mCurrentInstallPackageName != null && mCurrentInstallPath != null) {
            Log.d(TAG, "取消安装");
            Map<String, Object> map = new HashMap<>();
            map.put("error_msg", "failed");
            map.put("action", "installfail");
            map.put("file_path", mCurrentInstallPath);
            map.put("packageName", mCurrentInstallPackageName);
            if (installUninstallCallback != null) {
                script = installUninstallCallback + "('" + Common.toJSON(map) + "')";
                Log.d(TAG, script);
                mJsView.evaluateJavascript(script);
            }
            // Cleared even when no callback is registered, unlike in evaluateInstallUninstall. On
            // this path the .apk file is left in place.
            mCurrentInstallPackageName = null;
            mCurrentInstallPath = null;
        }
        // State listeners hear onResume only after any install failure has been reported.
        if (mStateCallback != null) {
            for (int i = 0; i < mStateCallback.size(); i++) {
                script = CommonUtils.appendPair(new StringBuilder(), mStateCallback.get(i), "('onResume')");
                mJsView.evaluateJavascript(script);
            }
        }
    }

    public void onPause() {
        Log.d(TAG, "pause");
        String script = "";
        if (mJsView != null) {
            if (mStateCallback != null) {
                for (int i = 0; i < mStateCallback.size(); i++) {
                    script = CommonUtils.appendPair(new StringBuilder(), mStateCallback.get(i), "('onPause')");
                    mJsView.evaluateJavascript(script);
                }
            }
        }
    }

    public void onDestroy() {
    }

    public void onStop() {
        Log.d(TAG, "stop");
        String script = "";
        if (mJsView != null) {
            if (mStateCallback != null) {
                for (int i = 0; i < mStateCallback.size(); i++) {
                    script = CommonUtils.appendPair(new StringBuilder(), mStateCallback.get(i), "('onStop')");
                    mJsView.evaluateJavascript(script);
                }
            }
        }
    }

    /**
     * jsAvailable is the new connectivity state. Script hears only transitions, as a call like
     * cb(0) or cb(1).
     */
    public void netStateChange(boolean jsAvailable) {
        String script;
        if (jsAvailable) {
            Log.i("net", "有网络");
            if (mNetworkStatus != 1) {
                mNetworkStatus = 1;
                if (mNetStateCallback != null) {
                    for (int i = 0; i < mNetStateCallback.size(); i++) {
                        script = mNetStateCallback.get(i) + "(" + mNetworkStatus + ")";
                        mJsView.evaluateJavascript(script);
                    }
                }
            }
        } else {
            Log.i("net", "无网络");
            if (mNetworkStatus != 0) {
                mNetworkStatus = 0;
                // The disconnect toast is shown once per transition to offline, even when no net
                // listeners are registered.
                Toast.makeText(mContext, R.string.jsv_net_disconnect, Toast.LENGTH_LONG).show();
                if (mNetStateCallback != null) {
                    for (int i = 0; i < mNetStateCallback.size(); i++) {
                        script = mNetStateCallback.get(i) + "(" + mNetworkStatus + ")";
                        mJsView.evaluateJavascript(script);
                    }
                }
            }
        }
    }

    /**
     * Reached from script directly or through indicateHomePageLoadDone. With a null listener it
     * only logs.
     */
    @JavascriptInterface
    public void notifyPageLoadDone() {
        Log.d(TAG, "notifyPageLoadDone");
        if (mPageStatusListener != null) {
            mPageStatusListener.notifyPageLoaded();
        }
    }

}
