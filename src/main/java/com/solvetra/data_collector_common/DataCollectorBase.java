/*
 * Common front end for analytics events. Each public event method passes an event name, a builder
 * type and its values to sendLogCommon. sendLogCommon gets a builder from the subclass, checks the
 * values against the key list in LogsConfig, adds the shared fields and sends. init must run first
 * to fill the shared uuid, reporter and MAC fields; until then they are empty strings. Subclasses
 * supply innerInit and getBuilder.
 */
package com.solvetra.data_collector_common;

import android.content.Context;
import android.util.Log;

import io.sentry.android.core.SentryLogcatAdapter;

public abstract class DataCollectorBase {

    protected final static String TAG = "DataCollector";
    protected Context mContext;
    protected boolean mInited = false;
    /**
     * Filled by init; addCommon and systemStartup read these, so any event sent before init
     * carries empty strings for them.
     */
    protected String mReporter = "";
    protected String mWifiMac = "";
    protected String mWireMac = "";
    protected String mDeviceType = "";
    protected String mUUID = "";

    protected static DataCollectorBase mInstance;

    public DataCollectorBase() {
    }


    /**
     * Only the first call takes effect: mInited is set before anything else, so later calls with
     * different values are ignored and innerInit runs once.
     */
    public void init(Context context, String reporter, String wifiMac, String wireMac, String deviceType, String uuid) {
        if (!mInited) {
            mInited = true;
            Log.d(TAG,
                    String.format("bi version %s",
                            Integer.toString(BuildConfig.VERSION_CODE)));
            mContext = context;
            mUUID = uuid;
            mReporter = reporter;
            mWireMac = wireMac;
            mWifiMac = wifiMac;
            mDeviceType = deviceType;
            innerInit();
        }
    }

    public abstract void innerInit();
    /**
     * type picks the builder: the h5 events pass 1 and every other event passes 0. Returning null
     * makes sendLogCommon log the event and drop it.
     */
    public abstract LogBuilderBase getBuilder(int type);

    public enum AdPosition {
        LEFT, RIGHT, TOP, BOTTOM, LEFTTOP, RIGHTTOP, LEFTBOTTOM, RIGHTBOTTOM, CENTER
    }

    /**
     * Values are paired with keys by position. For example, appView("p", "1.2", "x") finds
     * {package_name, app_version, info}, puts uuid, bi_version, reporter and event "app_view",
     * then package_name=p, app_version=1.2 and info=x, and sends.
     */
    public void sendLogCommon(String content, int type, String... args) {
        LogBuilderBase builder = getBuilder(type);
        if (builder == null) {
            SentryLogcatAdapter.e(TAG, "get build failed " + content + " " + type);
            return;
        }
        String keyAry[] = LogsConfig.ConfigMap.get(content);
        // A missing event name or a count mismatch (for example, two values for the three app_view
        // keys) logs which check failed and sends nothing.
        if (keyAry == null || keyAry.length != args.length) {
            SentryLogcatAdapter.e(TAG, "send " + content  + "error. " +
                             (keyAry == null ? "config not contain." : "") +
                             (keyAry != null && keyAry.length != args.length ? "length not match." : ""));
            return;
        }
        // The common fields go in first, so the h5 events, whose key lists include reporter, put
        // their own reporter value after the stored one.
        addCommon(builder, content);
        for (int i = 0; i < keyAry.length; i++) {
            builder.put(keyAry[i], args[i]);
        }
        builder.send();
    }

    private void addCommon(LogBuilderBase builder, String content) {
        builder.put("uuid", mUUID);
        // VERSION_CODE as a decimal string, "74" for this build.
        builder.put("bi_version", Integer.toString(BuildConfig.VERSION_CODE));
        builder.put("reporter", mReporter);
        builder.put("event", content);
    }

    public void appView(String packageName, String appVersion, String info) {
        sendLogCommon("app_view", 0, packageName, appVersion, info);
    }

    public void h5appStartup(String reporter, String version, String from, String url, String appName, String info) {
        sendLogCommon("h5app_startup", 1, reporter, version, from, url, appName, info);
    }

    public void appDownload(String packageName, String from, String appVersion, String info) {
        sendLogCommon("app_download", 0, packageName, from, appVersion, info);
    }
    public void h5centerScan(String reporter, String type, String info) {
        sendLogCommon("h5center_scan", 1, reporter, type, info);
    }

    public void pageView(String pageType, String pageVersion, String pageTitle, String pageVendor, String referfer, String info) {
        sendLogCommon("page_view", 0, pageType, pageVersion, pageTitle, pageVendor, referfer, info);
    }

    public void h5centerStartup(String reporter, String version, String vendor, String cpuId, String wireMac, String wifiMac, String info) {
        sendLogCommon("h5center_startup", 1, reporter, version, vendor, cpuId, wireMac, wifiMac, info);
    }

    /**
     * Mapping is purely positional, so vendor goes under rom_vendor, vendorVersion under rom_ver,
     * type under device_type and owner under manufacturer.
     */
    public void adStartUp(String wireMac, String wifiMac, String appVersion, String adVersion, String vendor, String vendorVersion, String type, String platform, String owner, String info) {
        sendLogCommon("ad_startup", 0, wireMac, wifiMac, appVersion, adVersion, vendor, vendorVersion, type, platform, owner, info);
    }

    public void materialShow(String materialId, String materialTitle, String pageType, String pageVendor, String recArgs, String isRec, String xaxis, String yaxis) {
        sendLogCommon("material_show", 0, materialId, materialTitle, pageType, pageVendor, recArgs, isRec, xaxis, yaxis);
    }

    public void adShow(String mediaId, String adType, String adVersion, String adProvider, String adPosition, String adTimer, String romVendor, String from, String info) {
        sendLogCommon("ad_show", 0, mediaId, adType, adVersion, adProvider, adPosition, adTimer, romVendor, from, info);
    }

    public void h5pluginStartup(String reporter, String version, String fromPage, String pluginId, String info) {
        sendLogCommon("h5plugin_startup", 1, reporter, version, fromPage, pluginId, info);
    }

    /**
     * The stored wired MAC is prepended, so five caller values become the six that
     * system_startup's key list needs.
     */
    public void systemStartup(String romVer, String gitHash, String vendor, String systemName, String info) {
        sendLogCommon("system_startup", 0, mWireMac, romVer, gitHash, vendor, systemName, info);
    }

    public void appInstall(String appVersion, String from, String packageName, String info) {
        sendLogCommon("app_install", 0, appVersion, from, packageName, info);
    }

    public void appDelete(String packageName, String appVersion, String from, String info) {
        sendLogCommon("app_delete", 0, packageName, appVersion, from, info);
    }

    public void launcherUpgrade(String info) {
        sendLogCommon("launcher_upgrade", 0, info);
    }

    public void launcherStartup(String coatVer, String coreVer, String romVendor, String romVer, String wireMac, String wifiMac, String ip, String gitVer, String cpuId, String imei, String info) {
        sendLogCommon("launcher_startup", 0, coatVer, coreVer, romVendor, romVer, wireMac, wifiMac, ip, gitVer, cpuId, imei, info);
    }

    public void jsviewStartup(String coatVer, String coreVer, String packageName, String info) {
        sendLogCommon("jsview_startup", 0, coatVer, coreVer, packageName, info);
    }

    public void videoDownload(String videoId, String videoName, String showId, String category, String packageName, String appVersion) {
        sendLogCommon("video_download", 0, videoId, videoName, showId, category, packageName, appVersion);
    }

    public void appUpgrade(String packageName, String appVersion, String info) {
        sendLogCommon("app_upgrade", 0, packageName, appVersion, info);
    }

    public void videoStart(String videoId, String videoName, String showId, String category, String packageName, String appVersion, String type) {
        sendLogCommon("video_start", 0, videoId, videoName, showId, category, packageName, appVersion, type);
    }

    public void adQuit(String from, String adType, String adVersion, String adProvider, String adPosition, String adTimer, String romVendor, String mediaId, String type, String info) {
        sendLogCommon("ad_quit", 0, from, adType, adVersion, adProvider, adPosition, adTimer, romVendor, mediaId, type, info);
    }

    public void appQuit(String packageName, String info) {
        sendLogCommon("app_quit", 0, packageName, info);
    }

    public void activitySwitch(String packageName, String from, String info) {
        sendLogCommon("activity_switch", 0, packageName, from, info);
    }

    public void jsviewRun(String packageName, String appVersion, String from, String sdkVersion, String coreVersion, String info) {
        sendLogCommon("jsview_run", 0, packageName, appVersion, from, sdkVersion, coreVersion, info);
    }

    public void pageClick(String pageType, String pageVersion, String pageTitle, String pageVendor, String pageArea, String xAxis, String yAxis, String itemTitle, String itemId, String materialId, String clickType, String materialTitle, String info, String recArgs, String isRec) {
        sendLogCommon("page_click", 0, pageType, pageVersion, pageTitle, pageVendor, pageArea, xAxis, yAxis, itemTitle, itemId, materialId, clickType, materialTitle, info, recArgs, isRec);
    }

    public void adClick(String from, String adType, String adVersion, String adProvider, String adPosition, String romVendor, String mediaId, String info) {
        sendLogCommon("ad_click", 0, from, adType, adVersion, adProvider, adPosition, romVendor, mediaId, info);
    }

    public void appStartup(String packageName, String appVersion, String from, String info) {
        sendLogCommon("app_startup", 0, packageName, appVersion, from, info);
    }

    public void appClick(String packageName, String appVersion, String xAxis, String yAxis, String materialId, String materialTitle, String info) {
        sendLogCommon("app_click", 0, packageName, appVersion, xAxis, yAxis, materialId, materialTitle, info);
    }

    public void pageUpgrade(String pageType, String pageVersion, String info) {
        sendLogCommon("page_upgrade", 0, pageType, pageVersion, info);
    }

    public void videoFinish(String videoId, String videoName, String showId, String category, String packageName, String appVersion, long curTime) {
        // The long is turned into its decimal string; for example, 1500 is sent as "1500".
        sendLogCommon("video_finish", 0, videoId, videoName, showId, category, packageName, appVersion, curTime + "");
    }

    public void h5pluginError(String reporter, String version, String info) {
        sendLogCommon("h5plugin_error", 1, reporter, version, info);
    }

    public void adInstall(String from, String adType, String adVersion, String adProvider, String adTimer, String romVendor, String mediaId, String info) {
        sendLogCommon("ad_install", 0, from, adType, adVersion, adProvider, adTimer, romVendor, mediaId, info);
    }

    public void pageQuit(String pageType, String pageVersion, String pageTitle, String pageVendor, String duration, String info) {
        sendLogCommon("page_quit", 0, pageType, pageVersion, pageTitle, pageVendor, duration, info);
    }

    /**
     * Static and independent of init; it returns whatever RsaEncrypt.encrypt gives for the string.
     */
    public static String rasEncrypt(String wifiMac) {
        return RsaEncrypt.encrypt(wifiMac);
    }
}
