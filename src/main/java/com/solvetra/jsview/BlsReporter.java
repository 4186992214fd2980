/*
 * Sends a one-time usage report through the data collector. reportWhenOnline queues it until the
 * network is connected, reportAsync runs it on a new thread, and reportNow runs it on the caller's
 * thread; every path ends in sendBlsLog. sendBlsLog waits twenty seconds, initialises the
 * collector once with device identifiers, then submits the package name, version code, core
 * version, sysjs and an encrypted device-info JSON. The three static flags are shared by all
 * callers and are read and written without synchronization.
 */
package com.solvetra.jsview;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.solvetra.data_collector_common.DataCollectorBase;
import com.solvetra.data_collector_http.DataCollector;
import com.solvetra.jsview.common_tools.NetConnectionHelper;
import com.solvetra.jsview.common_tools.SystemInfo;

// ==================== Usage Analytics Logger ====================

public class BlsReporter {
    private static boolean initialized = false;
    private static boolean networkReportQueued = false;

    /**
     * Set when setApiKey receives a null or empty key. Nothing in this class clears it, and while
     * it is true reportWhenOnline returns without queuing a report.
     */
    private static boolean apiUnset = false;

    public static void setApiKey(String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            apiUnset = true;
        }
        else {
            DataCollector.getInstance().setApi(0, apiKey);
        }
    }

    private static void sendBlsLog(Context context, String version, String sysjs) {
        // Blocks the calling thread for 20000 ms before doing anything else, so reportNow keeps
        // its caller busy for at least that long.
        SystemClock.sleep(20000);
        try {
            initDataCollector(context); // lazy init
            String packageName = context.getPackageName();
            String verCode = SystemInfo.getApkVersionCode(context);
            String json = SystemInfo.packInfoJson(context);
            String encPackage = DataCollectorBase.rasEncrypt(json);
            DataCollector.getInstance().jsviewRun(packageName, verCode, null, version, sysjs, encPackage);
            Log.d("BLS", "BLS OK");
        }
        catch (Exception e) {
            // Any exception is logged without its detail and swallowed, whether it comes from
            // init, packing, encryption or the collector call, and no retry is made.
            Log.e("BLS", "BLS failed");
        }
    }

    public static void reportWhenOnline(Context context, String version, String sysjs) {
        if (InternalCommand.sStopDuplicateBI || apiUnset) {
            return;
        }
        // Only the first call that gets past the checks queues a network-triggered report. The
        // flag is never cleared, so later calls in the same process are dropped.
        if (networkReportQueued) {
            return;
        }
        networkReportQueued = true;
        NetConnectionHelper.callWhenNetworkConnected(new ContextDispatchTask(context, version, sysjs, 1));
    }

    public static void reportNow(Context context, String version, String sysjs) {
        sendBlsLog(context, version, sysjs);
    }

    public static void reportAsync(Context context, String version, String sysjs) {
        startReportThread(context, version, sysjs);
    }

    private static void startReportThread(Context context, String version, String sysjs) {
        Thread thread = new Thread(new ContextDispatchTask(context, version, sysjs, 0));
        thread.start();
    }

    private static void initDataCollector(Context context) {
        if (initialized) {
            return;
        }
        try {
            String wifiMac = SystemInfo.getWifiMac(context);
            String wireMac = SystemInfo.getWireMac(context);
            String devType = SystemInfo.getDeviceType();
            String uuidHex = SystemInfo.getNewUUID(context);
            DataCollector.getInstance().init(context, "jsview", wifiMac, wireMac, devType, uuidHex);
        }
        catch (Exception e) {
            Log.e("BLS", "init bi log error", e);
        }
        // Set after the attempt whether or not init threw, so the collector's init runs at most
        // once per process.
        initialized = true;
    }
}
