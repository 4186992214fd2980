/*
 * Builds analytics tracking requests and reads the device and package details they carry. Each
 * event method first checks the disableBILOG switch from JSViewApp. It then builds a URI on one
 * tracking endpoint from shared query parameters (API version, the device UUID from
 * SystemInfoManager, reporter, bi_version) plus event-specific ones. Extra fields such as the
 * market code are packed into a JSON info parameter, and the finished URI goes to send. StartUpLog
 * is the exception: it builds nothing here and hands its work to DirtyWorker.
 */
package com.pelravo.js_view_app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelravo.js_view_app.JSViewApp;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

public class BiLog {
    public static String TAG = "BiLog";

    //get CPU serial
    public static String GetCPUSerial(){
        // cpuAddress keeps its initial default when no Serial line is found within the scanned
        // lines, when the output ends early, or when the command fails.
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        try {
            //read CPU info
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            //find the line where cpu's serial number
            for (int i = 1; i < 100; i++) {
                str = input.readLine();
                if (str == null) {
                    break;
                }
                // The first line that contains Serial anywhere wins, and its value is everything
                // after the first colon, trimmed; for example a line "Serial\t: 1234abcd" gives
                // "1234abcd".
                if (str.indexOf("Serial") > -1) {
                    //get serial number String
                    strCPU = str.substring(str.indexOf(":") + 1, str.length());
                    //remove space
                    cpuAddress = strCPU.trim();
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure, including an exec error, is logged and swallowed, so the caller still
            // receives the default.
            SentryLogcatAdapter.e(TAG,"Read cpu info error");
            ex.printStackTrace();
        }
        return cpuAddress;
    }

    public static String GetH5CenterVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // Falls back to "0.0.0" when the package lookup throws NameNotFoundException.
        String version = "0.0.0";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return version;
    }

    public static int GetH5CenterVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Falls back to 0 on lookup failure; the startup and quit events send this number as
        // bi_version.
        int version = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return version;
    }

    public static void MiniAppStartUpLog(final Context context, final String version, final String appId,
                                         final String url, final String title, final String appName) {
        // When the disableBILOG config flag is true, nothing is logged or sent; every event method
        // begins with this same check.
        if (JSViewApp.getInstance().getBooleanConfig("disableBILOG")) {
            return;
        }

        // version and title reach logcat only through this line; in the request, title travels
        // inside info.
        Log.d(TAG, "version:" + version + ", title:" + title);

        String realUrl = url;
        // URLs longer than 256 characters are cut to their first 256, so a 300-character URL keeps
        // characters 0 to 255; null passes through untouched.
        if (realUrl != null && realUrl.length() > 256) {
            realUrl = realUrl.substring(0, 256);
        }

        // Uri.Builder percent-encodes every appended key and value, so the JSON built below
        // travels as one encoded info parameter.
        Uri.Builder builder = Uri.parse("https://analytics.example/logstores/ott_event/track").buildUpon();
        builder.appendQueryParameter("APIVersion", "0.6.0");
        builder.appendQueryParameter("uuid", SystemInfoManager.getSeldaNixUUID(context));
        builder.appendQueryParameter("event", "h5app_startup");
        builder.appendQueryParameter("reporter", "h5center");
        // versionCode is turned into a decimal string by concatenation with an empty string.
        builder.appendQueryParameter("bi_version", ""+GetH5CenterVersionCode(context));
        Map map = new HashMap();
        map.put("url",realUrl);
        map.put("app_title",title);
        // mch_id is the market code from JSViewSDKInfo, concatenated to a string, so the JSON
        // always holds it as text whatever its type.
        map.put("mch_id", "" + JSViewSDKInfo.getInstance().getMarketCode());
        map.put("app_name", appName);
        JSONObject jsonObject = new JSONObject(map);
        builder.appendQueryParameter("info",jsonObject.toString());

        String uri = builder.build().toString();
        send(uri);
    }

    public static void StartUpLog(final Context context){
       if(JSViewApp.getInstance().getBooleanConfig("disableBILOG")){
            return;
       }

       // Unlike the other event methods, no URI is built here; the work is passed to
       // DirtyWorker.INSTANCE as an androidx.core.app.f constructed from 5 and the context.
       DirtyWorker.INSTANCE.work(new androidx.core.app.f(5, context));
    }

    public static void miniAppQuitLog(Context context, String appIdInfo, long duration, String url, String title, String appName) {
        if (JSViewApp.getInstance().getBooleanConfig("disableBILOG")) {
            return;
        }

        // Same 256-character cut as MiniAppStartUpLog.
        String realUrl = url;
        if (realUrl != null && realUrl.length() > 256) {
            realUrl = realUrl.substring(0, 256);
        }

        Uri.Builder builder = Uri.parse("https://analytics.example/logstores/ott_event/track").buildUpon();
        builder.appendQueryParameter("APIVersion", "0.6.0");
        builder.appendQueryParameter("uuid", SystemInfoManager.getSeldaNixUUID(context));
        builder.appendQueryParameter("event", "h5app_quit");  //value: h5app_quit
        builder.appendQueryParameter("reporter", "h5center");
        builder.appendQueryParameter("bi_version", ""+GetH5CenterVersionCode(context));
        // duration is a top-level query parameter rather than part of info, sent in whatever unit
        // the caller supplies.
        builder.appendQueryParameter("duration", ""+duration);
        Map map = new HashMap();
        map.put("url",realUrl);
        map.put("app_title",title);
        map.put("mch_id", "" + JSViewSDKInfo.getInstance().getMarketCode());
        map.put("app_name", appName);
        JSONObject jsonObject = new JSONObject(map);
        builder.appendQueryParameter("info",jsonObject.toString());

        String uri = builder.build().toString();
        send(uri);
    }


    public static void pageClick(Context context, View view, String pageType,
                                 String pageTitle, String itemTitle, String itemId, long duration) {
        if (JSViewApp.getInstance().getBooleanConfig("disableBILOG")) {
            return;
        }

        // Version name and code are read straight from PackageInfo here instead of through the Get
        // helpers. A NameNotFoundException skips the whole event, so nothing is sent.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String pageVersion = info.versionName;
            String biVersion = info.versionCode + "";
            Uri.Builder builder = Uri.parse("https://analytics.example/logstores/ott_event/track").buildUpon();
            builder.appendQueryParameter("APIVersion", "0.6.0");
            builder.appendQueryParameter("uuid", SystemInfoManager.getSeldaNixUUID(context));
            builder.appendQueryParameter("page_title", pageTitle);
            builder.appendQueryParameter("page_type", pageType);
            builder.appendQueryParameter("page_version", pageVersion);
            builder.appendQueryParameter("bi_version", biVersion);
            builder.appendQueryParameter("event", "page_click");  //value: page_click
            builder.appendQueryParameter("duration", ""+duration);
            builder.appendQueryParameter("reporter", "h5center");

            // item_title and item_id are top-level parameters, outside the info JSON.
            builder.appendQueryParameter("item_title", itemTitle);
            builder.appendQueryParameter("item_id", itemId);

            Map map = new HashMap();
            // For clicks, info holds a fixed click_type of remote next to mch_id.
            map.put("click_type", "remote");
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            map.put("mch_id", "" + JSViewSDKInfo.getInstance().getMarketCode());

            JSONObject jsonObject = new JSONObject(map);
            builder.appendQueryParameter("info",jsonObject.toString());

            String uri = builder.build().toString();
            send(uri);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

    }


    public static void pageQuit(Context context, String pageType,
                                String pageTitle, long duration) {
        if (JSViewApp.getInstance().getBooleanConfig("disableBILOG")) {
            return;
        }

        // Same flow as pageClick without the item parameters and click_type; a package lookup
        // failure again means no request.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String pageVersion = info.versionName;
            String biVersion = info.versionCode + "";
            Uri.Builder builder = Uri.parse("https://analytics.example/logstores/ott_event/track").buildUpon();
            builder.appendQueryParameter("APIVersion", "0.6.0");
            builder.appendQueryParameter("uuid", SystemInfoManager.getSeldaNixUUID(context));
            builder.appendQueryParameter("page_title", pageTitle);
            builder.appendQueryParameter("page_type", pageType);
            builder.appendQueryParameter("page_version", pageVersion);
            builder.appendQueryParameter("bi_version", biVersion);
            builder.appendQueryParameter("event", "page_quit");
            builder.appendQueryParameter("duration", ""+duration);
            builder.appendQueryParameter("reporter", "h5center");

            Map map = new HashMap();
            map.put("mch_id", "" + JSViewSDKInfo.getInstance().getMarketCode());

            JSONObject jsonObject = new JSONObject(map);
            builder.appendQueryParameter("info",jsonObject.toString());

            String uri = builder.build().toString();
            send(uri);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

    }

    public static void pageView(Context context, String pageType,
                                String pageTitle,String referrer){
        // Shorthand for the five-argument pageView with no extra info fields.
        pageView(context,pageType,pageTitle, referrer, null);
    }

    /**
     * Every event built in this class ends here; each request gets its own ResponseLogCallback for
     * the response.
     */
    public static void send(String url) {
        JSViewHttpRequester.getText(url, new ResponseLogCallback());
    }

    public static void pageView(Context context, String pageType,
                                String pageTitle,String referrer,
                                Map<String,Object> extraData){
        if(JSViewApp.getInstance().getBooleanConfig("disableBILOG")){
            return;
        }

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String pageVersion = info.versionName;
            String biVersion = info.versionCode+"";
            Uri.Builder builder = Uri.parse("https://analytics.example/logstores/ott_event/track").buildUpon();
            builder.appendQueryParameter("APIVersion", "0.6.0");
            builder.appendQueryParameter("uuid", SystemInfoManager.getSeldaNixUUID(context));
            builder.appendQueryParameter("page_title",pageTitle);
            builder.appendQueryParameter("page_type",pageType);
            builder.appendQueryParameter("page_version",pageVersion);
            builder.appendQueryParameter("bi_version",biVersion);
            builder.appendQueryParameter("event","page_view");
            // referrer is appended only when it is non-null and non-empty, so a blank referrer
            // leaves the parameter out entirely.
            if(!TextUtils.isEmpty(referrer)){
                builder.appendQueryParameter("referrer",referrer);
            }
            builder.appendQueryParameter("reporter","h5center");
            Map info2 = new HashMap();

            info2.put("mch_id", "" + JSViewSDKInfo.getInstance().getMarketCode());
            // extraData is merged after mch_id, so a caller-supplied mch_id key replaces the
            // market code; a null map adds nothing.
            if(null != extraData){
                info2.putAll(extraData);
            }
            JSONObject jsonObject = new JSONObject(info2);
            builder.appendQueryParameter("info",jsonObject.toString());

            String uri = builder.build().toString();

            send(uri);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

}
