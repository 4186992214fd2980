/*
 * Rate-limits tagged requests through TimeGapControlBase, keeping its state under a fixed storage
 * name with the gaps listed in RequestGapConfigs.
 */
package com.pelravo.jsviewhttpdns;

import android.content.Context;

import java.util.HashMap;

public class TimeGapControl extends TimeGapControlBase {
    /* 主页获取页面 */
    public static final String HOMEPAGE_REQUEST = "HomepageRequest";
    /* 首页Http Dns探测请求 */
    public static final String HTTP_DNS_PROBE_REQUEST = "LauncherHttpDnsRequest";

    private static final String sStorageName = "QLauncher";

    private static boolean sDebugDisableTimeGapLimit = false;

    private static final HashMap<String, TimeGapControlBase.GapStatus> sManagedItems = new RequestGapConfigs();

    private static boolean sInited = false;

    public static void init(Context context) {
        // Guarded so that constructing several JSViewHttpDNSProxy instances initialises the base
        // only once.
        if (!sInited) {
            TimeGapControlBase.init(context, sStorageName, sManagedItems);

            sInited = true;
        }
    }

    public static boolean ifOutGap(String tag) {
        // When sDebugDisableTimeGapLimit is set, every tag counts as out of its gap and the base
        // check is skipped.
        return sDebugDisableTimeGapLimit || TimeGapControlBase.ifOutGap(tag);
    }

    public static void dynamicAddItem(String key, long gap, long defGap) {
        TimeGapControlBase.dynamicAddItem(sStorageName, key, new TimeGapControlBase.GapStatus(gap, defGap));
    }
}
