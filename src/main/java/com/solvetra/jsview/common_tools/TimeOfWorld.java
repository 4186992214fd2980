/*
 * Supplies wall-clock milliseconds even when the device clock is implausibly early, by anchoring a
 * world time to SystemClock.elapsedRealtime and extrapolating from that anchor. getTimeMs and
 * getDate prefer System.currentTimeMillis. Otherwise getBackupWorldTime reuses the anchor,
 * restores one saved in SharedPreferences during the same boot, or starts a one-time background
 * sync that reads the Date header of an HTTP HEAD response. All anchor state is static and guarded
 * by sTimeBaseSyncLocker, whose notifyAll wakes callers blocked in syncGetNetTimeMs or
 * waitForTimeReady. init should run first so the anchor can be saved and restored; without a
 * context it lives only in memory.
 */
package com.solvetra.jsview.common_tools;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import util.CommonUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import io.sentry.android.core.SentryLogcatAdapter;

public class TimeOfWorld {

    private static final String TAG = "TimeOfWorld";

    private static boolean sPrintFirstCaller = true;
    /**
     * Set when getBackupWorldTime starts the sync thread and never cleared, so later calls with no
     * anchor do not start another.
     */
    private static boolean sTimeRequestHasSend = false;
    /**
     * Cached btime from /proc/stat; 0 means not read yet or the read failed.
     */
    private static long sSystemBootTime;
    /**
     * Becomes true when the first sync attempt ends, even if it got no time, so waiters do not
     * block again after a failed attempt.
     */
    private static boolean sTimeResponseGot = false;
    private static Context sContext;
    private static long sTimeBaseOfWorld;  // unit in ms. 0: unknown
    /**
     * elapsedRealtime in ms at which sTimeBaseOfWorld was taken; current world time is
     * sTimeBaseOfWorld plus the elapsed time since this point.
     */
    private static long sTimeBaseOfSystemElapsed;
    /**
     * Guards the anchor pair and is the monitor that sync threads notify and callers wait on.
     */
    private static final Object sTimeBaseSyncLocker = new Object();
    private static final String SP_NAME = "TimeOfWorld";
    private static final String SP_KEY_BASE_WORLD_TIME = "baseWorldTime";
    private static final String SP_KEY_BASE_SYSTEM_ELAPSED = "baseSystemElapsed";
    private static final String SP_KEY_SYSTEM_BOOT_TIME = "SystemBootTime";
    /**
     * Only decides whether the start-of-request log shows the URL or the word default.
     */
    private static boolean sGetTimeUrlChanged = false;
    private static String sUrlOfGetTime = "http://www.163.com/favicon.ico";
    /**
     * Ten minutes: the delay before the follow-up network refresh, and also the longest age for
     * which a saved anchor is reused.
     */
    private static final long WORLD_TIME_REGAIN_INTERVAL = 10 * 60 * 1000;

    /**
     * Stores the Application rather than an Activity or Service in the static field; contexts of
     * other types are stored as given. The getTimeMs call then starts the background sync if the
     * device clock is not yet plausible.
     */
    public static void init(Context context) {
        if (context instanceof Activity) {
            context = ((Activity) context).getApplication();
        } else if (context instanceof Service) {
            context = ((Service) context).getApplication();
        } else if (context instanceof Application) {
            // OK
        }
        sContext = context;
        // Begin to request net time
        getTimeMs();
    }

    /**
     * Returns currentTimeMillis only when it is past the fixed lower bound, otherwise 0, which
     * callers treat as an unset clock; DEBUG_force_system_invalid forces the 0 path.
     */
    private static long getSystemTimeIfValid() {
        long systemTimeMs = System.currentTimeMillis();
        if (DEBUG_force_system_invalid) systemTimeMs = 0;
        // 2019-02-01 00:00:00 (UTC+8)
        long validSystemTime = 1548950400000L;
        if (systemTimeMs > validSystemTime) {
            return systemTimeMs;
        } else {
            return 0L;
        }
    }

    private static boolean DEBUG_force_system_invalid = false;

    /**
     * Falls back to the extrapolated anchor and can still return 0 while no anchor exists.
     */
    public static long getTimeMs() {
        long systemTimeMs = getSystemTimeIfValid();
        if (systemTimeMs == 0) {
            // System time looks invalid, begin to refresh it from network
            systemTimeMs = getBackupWorldTime(false);
        }
        return systemTimeMs;
    }

    /**
     * Makes the same choice as getTimeMs but yields null instead of a 0 time.
     */
    public static Date getDate() {
        long timeMs = getSystemTimeIfValid();
        if (timeMs == 0) {
            timeMs = getBackupWorldTime(false);
            if (timeMs == 0) {
                return null;
            }
        }
        return new Date(timeMs);
    }

    /**
     * Runs on the request thread. It makes one sync attempt now, then posts to the main looper a
     * task that starts a new thread ten minutes later. The attempt's boolean result becomes
     * updateIfNotWaiting's first argument, and that is how a true result cancels the repeat.
     */
    static void scheduleNetSync(boolean isDebug) {
        boolean ret = updateWithTimeFromNet(true, isDebug);
        // Refresh from network later unless the system time was accepted
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only thread creation happens on the main looper; the network call runs on the
                // new thread.
                runNetSyncThread(ret, isDebug);
            }
        }, WORLD_TIME_REGAIN_INTERVAL);
    }
    /**
     * Passes false as the first flag, so updateWithTimeFromNet skips polling the device clock and
     * goes straight to the network.
     */
    static void updateIfNotWaiting(boolean isDebug, boolean isWifiTimeValid) {
        if (!isDebug) {
            // Begin to refresh it from network, but won't wait for it
            updateWithTimeFromNet(false, isWifiTimeValid);
        }
    }

    static void runNetSyncThread(boolean isDebug, boolean isWifiTimeValid) {
        Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateIfNotWaiting(isDebug, isWifiTimeValid);
                }
            }
        );
        t.start();
    }
    /**
     * Returns true only when the polling branch accepted the device clock; the network path always
     * returns false, even when it succeeds.
     */
    private static boolean updateWithTimeFromNet(boolean isDebug, boolean isWifiTimeValid) {
        if (isDebug && !isWifiTimeValid) { // try the system time first
            long systemTimeMs = 0;

            // Polls up to 10 times with a 1 s sleep after each miss, so a clock that is set a few
            // seconds after boot can still be taken; the worst case is about 10 s.
            for (int i = 10; i > 0; --i) {
                systemTimeMs = getSystemTimeIfValid();
                if (systemTimeMs != 0) {
                    break;
                }
                SystemClock.sleep(1000);
            }

            if (systemTimeMs != 0) {
                sTimeBaseOfWorld = systemTimeMs;
                sTimeBaseOfSystemElapsed = SystemClock.elapsedRealtime();
                sTimeResponseGot = true;
                synchronized (sTimeBaseSyncLocker) {
                    sTimeBaseSyncLocker.notifyAll();
                }
                return true;
            }
        }
        // The blocking fetch runs outside the lock, so readers are not held up by its timeouts and
        // retry sleeps.
        long timeFromNet = getWorldTimeFromNet();
        Log.d(TAG, "time_from_net=" + timeFromNet + " time now=" + System.currentTimeMillis());
        synchronized (sTimeBaseSyncLocker) {
            if (sContext == null) {
                SentryLogcatAdapter.e(TAG, "Error: context is null");
            }
            // A positive time becomes the new anchor and is saved with the current boot time, so
            // getBackupWorldTime can later tell whether the device rebooted since.
            if (timeFromNet > 0) {
                sTimeBaseOfWorld = timeFromNet;
                sTimeBaseOfSystemElapsed = SystemClock.elapsedRealtime();
                long systemBootTime = getSystemBootTime();
                Log.d(TAG, "Save time to sp:" + sTimeBaseOfWorld + "(" + sTimeBaseOfSystemElapsed + ") system_boot_time=" + systemBootTime);
                SharedPreferences sp = sContext == null ? null : sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                if (sp != null) sp.edit().putLong(SP_KEY_BASE_WORLD_TIME, sTimeBaseOfWorld)
                        .putLong(SP_KEY_BASE_SYSTEM_ELAPSED, sTimeBaseOfSystemElapsed)
                        .putLong(SP_KEY_SYSTEM_BOOT_TIME, systemBootTime)
                        .commit();
            } else {
                // A failed fetch wipes the saved anchor but leaves any in-memory anchor in place.
                Log.d(TAG, "Clear time in sp, for getting net time failed");
                SharedPreferences sp = sContext == null ? null : sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                if (sp != null) sp.edit().putLong(SP_KEY_BASE_WORLD_TIME, 0)
                        .putLong(SP_KEY_BASE_SYSTEM_ELAPSED, 0)
                        .putLong(SP_KEY_SYSTEM_BOOT_TIME, 0)
                        .commit();
            }
            // Wakes every waiter whatever the outcome; waiters re-read the anchor and may still
            // see 0.
            sTimeResponseGot = true;
            sTimeBaseSyncLocker.notifyAll();
        }
        return false;
    }

    /**
     * Returns the anchor world time plus the elapsed time since the anchor, or 0. With no anchor,
     * it first tries the saved anchor unless forceUpdate is set. forceUpdate is also passed to the
     * sync thread, where it makes updateWithTimeFromNet skip clock polling.
     */
    private static long getBackupWorldTime(boolean forceUpdate) {
        synchronized (sTimeBaseSyncLocker) {
            if (sTimeBaseOfWorld == 0) {
                if (sContext != null && !forceUpdate) {
                    SharedPreferences sp = sContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                    long backupWorldTime = sp.getLong(SP_KEY_BASE_WORLD_TIME, 0);
                    long backupElapsed = sp.getLong(SP_KEY_BASE_SYSTEM_ELAPSED, 0);
                    long backupBootTime = sp.getLong(SP_KEY_SYSTEM_BOOT_TIME, 0);
                    Log.d(TAG, "Time from sp:" + backupWorldTime + "(" + backupElapsed + ") system_boot_time=" + backupBootTime);
                    long nowBootTime = getSystemBootTime();
                    if (backupWorldTime != 0 && backupElapsed != 0) {
                        long nowElapsed = SystemClock.elapsedRealtime();
                        // A saved anchor is reused only in the same boot, because elapsedRealtime
                        // restarts at boot. It must also be more than 180 s after boot and less
                        // than ten minutes after it was saved. For example, an anchor saved at
                        // elapsed 400,000 is accepted for reads between 400,001 and 999,999.
                        if (nowBootTime == backupBootTime &&
                                nowElapsed > 180 * 1000
                                && nowElapsed > backupElapsed
                                && nowElapsed < backupElapsed + WORLD_TIME_REGAIN_INTERVAL) {
                            // back is valid, and more than 3 min from boot up, so we can trust the backup
                            sTimeBaseOfWorld = backupWorldTime;
                            sTimeBaseOfSystemElapsed = backupElapsed;
                            Log.d(TAG, "Time from sp is still valid");
                        }
                    }
                }
                // The sync is started on another thread because scheduleNetSync can block on clock
                // polling and network I/O. The flag is set while the lock is still held, so
                // concurrent callers cannot start a second thread.
                if (sTimeBaseOfWorld == 0 && !sTimeRequestHasSend) {
                    Thread requestThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            scheduleNetSync(forceUpdate);
                        }
                    });
                    requestThread.start();
                    sTimeRequestHasSend = true;
                }
            }
            if (sTimeBaseOfWorld == 0) {
                return 0;
            }
            // Example: an anchor of 1,000,000 taken at elapsed 50,000 and read at elapsed 53,000
            // gives 1,003,000.
            long now = SystemClock.elapsedRealtime();
            long timeSinceTimeBase = now - sTimeBaseOfSystemElapsed;
            return sTimeBaseOfWorld + timeSinceTimeBase;
        }
    }

    /**
     * Uses the US locale so English day and month names parse whatever the device locale is; on
     * ParseException it tries the second layout, and it returns 0 if both fail.
     */
    private static long convertTimeFormat(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        long time_from_net = 0;
        try {
            time_from_net = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            time_from_net = convertTimeFormat2(dateStr);
        }
        return time_from_net;
    }

    /**
     * Fallback layout without comma or zone, so the text is read in the default time zone; a
     * failure gives 0.
     */
    private static long convertTimeFormat2(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        long time_from_net = 0;
        try {
            time_from_net = sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            SentryLogcatAdapter.e(TAG, "Parse error.", e);
        }
        return time_from_net;
    }

    /**
     * Returns 0 at once when NetConnectionHelper reports no connection.
     */
    private static long getWorldTimeFromNet() {
        final boolean isConnected = NetConnectionHelper.isConnected();
        long timeFromNet = 0L;
        if (!isConnected) {
            return 0;
        }
        CommonUtils.appendAndLog(new StringBuilder("start get time from server="), sGetTimeUrlChanged ? sUrlOfGetTime : "default", TAG);
        // At most two attempts. Only an exception triggers the second one, after a 15 s sleep, so
        // a non-OK status or a date below the bound ends the loop with 0.
        int retryLeft = 2;
        while (retryLeft > 0) {
            retryLeft--;
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(sUrlOfGetTime).openConnection();
                con.setRequestMethod("HEAD");
                con.setConnectTimeout(5000);
                con.setReadTimeout(5000);
                // Both 200 and 206 responses count as carrying a usable Date header.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK || con.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    String dateStr = con.getHeaderField("Date");
                    long tmpTime = convertTimeFormat(dateStr);
                    // Ignore server dates older than this lower bound
                    if (tmpTime >= 1722225320086L) {
                        timeFromNet = tmpTime;
                    }
                }
            } catch (Exception e) {
                SentryLogcatAdapter.e(TAG, "get net time failed.", e);
                SystemClock.sleep(15 * 1000);
                continue;
            }
            break;
        }
        return timeFromNet;
    }

    /**
     * Reads only the in-memory anchor: it does not check the device clock or the saved anchor and
     * starts no request, and returns 0 when no anchor is set.
     */
    static public long getNetSyncedTimeMs() {
        synchronized (sTimeBaseSyncLocker) {
            if (sTimeBaseOfWorld != 0) {
                long nowElapsed = SystemClock.elapsedRealtime();
                return sTimeBaseOfWorld + (nowElapsed - sTimeBaseOfSystemElapsed);
            }
            return 0;
        }
    }

    /**
     * Caches the first nonzero result; after a failure it returns 0 and tries again on the next
     * call.
     */
    static public long getSystemBootTime() {
        if (sSystemBootTime != 0) {
            return sSystemBootTime;
        }

        try {
            // Looks for the btime line, the boot moment in epoch seconds, and parses its second
            // whitespace-separated field.
            java.lang.Process process = new ProcessBuilder("cat", "/proc/stat").start();
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("btime")) {
                    String[] parts = line.split("\\s+");
                    if (parts.length >= 2) {
                        return sSystemBootTime = Long.parseLong(parts[1]);
                    }
                }
            }
        } catch (Exception e) {
            SentryLogcatAdapter.w(TAG, "get boot time failed", e);
        }
        return 0;
    }

    /**
     * Waits once, up to 5 s, when there is no anchor and no sync attempt has finished. wait
     * releases the monitor so the sync thread can enter its synchronized block; the synchronized
     * block in getBackupWorldTime re-enters the lock this thread already holds.
     */
    static public long syncGetNetTimeMs(boolean isTimeValid) {
        synchronized (sTimeBaseSyncLocker) {
            long netTime = getBackupWorldTime(isTimeValid);
            if (netTime == 0 && !sTimeResponseGot) {
                try {
                    sTimeBaseSyncLocker.wait(5000);
                } catch (InterruptedException e) {
                    SentryLogcatAdapter.e(TAG, "wait error:", e);
                }
                // This second read passes false, so the saved anchor is considered even if
                // isTimeValid skipped it the first time.
                netTime = getBackupWorldTime(false);
            }
            return netTime;
        }
    }

    /**
     * Unlike syncGetNetTimeMs, this also accepts the device clock and returns nothing, so callers
     * must read the time again. Per Object.wait, an ms of 0 waits until notified with no time
     * limit.
     */
    static public void waitForTimeReady(long ms) {
        synchronized (sTimeBaseSyncLocker) {
            if (getTimeMs() == 0 && !sTimeResponseGot) {
                try {
                    sTimeBaseSyncLocker.wait(ms);
                } catch (InterruptedException e) {
                    SentryLogcatAdapter.e(TAG, "wait error:", e);
                }
            }
        }
    }

    /**
     * Overrides the anchor in memory only: it is not saved, does not set sTimeResponseGot and does
     * not wake waiters.
     */
    static public void ManualUpdateTime(long newTime) {
        synchronized (sTimeBaseSyncLocker) {
            sTimeBaseOfWorld = newTime;
            sTimeBaseOfSystemElapsed = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Replaces the HEAD target, which getWorldTimeFromNet reads on every attempt, and marks it
     * changed so the start log prints it instead of default.
     */
    static public void setGetTimeSimpleUrl(String newSimpleUrl) {
        if (sPrintFirstCaller) {
            CommonUtils.logDebug("time update server=", newSimpleUrl, TAG);
            sUrlOfGetTime = newSimpleUrl;
            sGetTimeUrlChanged = true;
        } else {
            SentryLogcatAdapter.e(TAG, "Error: should update timeSimpleUrl before init");
        }
    }

}
