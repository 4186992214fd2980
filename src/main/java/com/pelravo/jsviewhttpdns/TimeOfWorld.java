/*
 * Supplies wall-clock milliseconds when the device clock may be unset. The system clock is used
 * once it passes a fixed threshold. Otherwise time comes from a base pair, world time plus
 * SystemClock.elapsedRealtime captured together, that is restored from the TimeOfWorld preferences
 * or fetched in the background from an HTTP Date header. The base fields and the response flag are
 * shared under sTimeBaseSyncLocker, whose monitor also lets waitForTimeReady sleep until a fetch
 * reports. init must supply a Context first, or neither preferences nor the network are used.
 */
package com.pelravo.jsviewhttpdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.solvetra.jsview.common_tools.BooleanDispatchTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import io.sentry.android.core.SentryLogcatAdapter;

public class TimeOfWorld
{
    private static final String TAG = "TimeOfWorld";
    private static final String SP_KEY_BASE_WORLD_TIME = "baseWorldTime";
    private static final String SP_KEY_BASE_SYSTEM_ELAPSED = "baseSystemElapsed";
    private static final String SP_NAME = "TimeOfWorld";
    /**
     * When true, getSystemTimeIfValid always reports 0, forcing the fallback paths.
     */
    private static boolean DEBUG_force_system_invalid;
    private static final long WORLD_TIME_REGAIN_INTERVAL = 600000L;
    private static Context sContext;
    private static final Object sTimeBaseSyncLocker;
    /**
     * elapsedRealtime reading taken at the same moment as sTimeBaseOfWorld; together they let
     * later times be extrapolated.
     */
    private static long sTimeBaseOfSystemElapsed;
    private static long sTimeBaseOfWorld;
    /**
     * Set when a fetch completes with a Context present, whether or not it found a time.
     */
    private static boolean sTimeResponseGot;
    /**
     * Limits getBackupWorldTime to starting one background fetch per process.
     */
    private static boolean sTimeRequestHasSend;
    private static Thread sThreadOfGetTimeFromNet;

    /**
     * Parses the common HTTP Date form with a zone name and falls back to convertTimeFormat2; 0
     * comes back when neither form parses.
     */
    private static long convertTimeFormat(final String source) {
        long time;
        try {
            // Locale.US lets the English day and month names parse whatever the device locale is.
            final SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
            time = sdf.parse(source).getTime();
        }
        catch (ParseException e) {
            time = convertTimeFormat2(source);
        }
        return time;
    }

    private static long convertTimeFormat2(final String source) {
        long time = 0L;
        try {
            // This form has no zone, so it is read in the default time zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
            time = sdf.parse(source).getTime();
        }
        catch (ParseException e) {
            SentryLogcatAdapter.e("TimeOfWorld", "Parse error.", e);
        }
        return time;
    }

    /**
     * Returns the base world time plus the elapsedRealtime passed since the base was taken, or 0
     * when no base exists. Example: a base of W captured at elapsed 200000 and read at elapsed
     * 260000 gives W + 60000. With no base in memory it tries the saved pair, and failing that
     * starts the single background fetch.
     */
    private static long getBackupWorldTime() {
        synchronized (TimeOfWorld.sTimeBaseSyncLocker) {
            if (TimeOfWorld.sTimeBaseOfWorld == 0L) {
                if (TimeOfWorld.sContext != null) {
                    final SharedPreferences SPBase = TimeOfWorld.sContext.getSharedPreferences("TimeOfWorld", 0);
                    final long bt_world = SPBase.getLong("baseWorldTime", 0L);
                    final long bt_elapsed = SPBase.getLong("baseSystemElapsed", 0L);
                    Log.d("TimeOfWorld", "Time from sp:" + bt_world + "(" + bt_elapsed + ")");
                    // Both values zero is how a failed fetch marks the saved pair as unusable.
                    if (bt_world != 0L && bt_elapsed != 0L) {
                        final long now = SystemClock.elapsedRealtime();
                        // Trust the saved base only after 3 minutes of uptime and within 10 minutes of saving it.
                        if (now > 180000L && now > bt_elapsed && now < bt_elapsed + 600000L) {
                            TimeOfWorld.sTimeBaseOfWorld = bt_world;
                            TimeOfWorld.sTimeBaseOfSystemElapsed = bt_elapsed;
                        }
                    }
                }
                if (TimeOfWorld.sTimeBaseOfWorld == 0L && TimeOfWorld.sThreadOfGetTimeFromNet == null && !TimeOfWorld.sTimeRequestHasSend) {
                    new Thread(() -> {
                            final boolean foundTime = updateWithTimeFromNet(true);
                            // The result is handed to a BooleanDispatchTask on the main thread ten
                            // minutes later.
                            new Handler(Looper.getMainLooper()).postDelayed(new BooleanDispatchTask(foundTime, 1), 600000L);
                            return;
                        }).start();
                    // Set while still holding the lock, so concurrent callers cannot start a
                    // second thread.
                    TimeOfWorld.sTimeRequestHasSend = true;
                }
            }
            if (TimeOfWorld.sTimeBaseOfWorld == 0L) {
                return 0L;
            }
            return TimeOfWorld.sTimeBaseOfWorld + (SystemClock.elapsedRealtime() - TimeOfWorld.sTimeBaseOfSystemElapsed);
        }
    }

    /**
     * Null means no trustworthy time is known yet; the first such call may start the background
     * fetch.
     */
    public static Date getDate() {
        long time = getSystemTimeIfValid();
        if (time == 0L) {
            time = getBackupWorldTime();
            if (time == 0L) {
                return null;
            }
        }
        return new Date(time);
    }

    // The system clock only counts as set once it is past early 2019.
    private static long getSystemTimeIfValid() {
        if (DEBUG_force_system_invalid) {
            return 0L;
        }
        final long time_now = System.currentTimeMillis();
        if (time_now > 1548950400000L) {
            return time_now;
        }
        return 0L;
    }

    /**
     * 0 means unknown, which TimeGapControlBase.ifOutGap handles with its random rule.
     */
    public static long getTimeMs() {
        final long timeMs = getSystemTimeIfValid();
        if (timeMs == 0L) {
            return getBackupWorldTime();
        }
        return timeMs;
    }

    // Reads the server's Date header; another attempt is made only after an exception.
    private static long getWorldTimeFromNet() {
        // Returns 0 without a Context or a network. The request does blocking network I/O, so on
        // Android it must run off the main thread; HEAD keeps the transfer to headers.
        if (TimeOfWorld.sContext == null || !isConnected(TimeOfWorld.sContext)) {
            return 0L;
        }
        long worldTime = 0L;
        int retryTimes = 2;
        while (retryTimes > 0) {
            --retryTimes;
            try {
                final URL url = new URL("http://www.163.com/favicon.ico");
                final HttpURLConnection uc = (HttpURLConnection)url.openConnection();
                uc.setRequestMethod("HEAD");
                uc.setConnectTimeout(5000);
                uc.setReadTimeout(5000);
                // Any other status ends the loop with 0 instead of retrying.
                if (uc.getResponseCode() == 200 || uc.getResponseCode() == 206) {
                    worldTime = convertTimeFormat(uc.getHeaderField("Date"));
                    // A time below the same threshold used for the system clock is rejected, so a
                    // parse failure's 0 also stays 0.
                    if (worldTime < 1548950400000L) {
                        worldTime = 0L;
                    }
                }
                break;
            }
            catch (Exception e) {
                SentryLogcatAdapter.e("TimeOfWorld", "get net time failed.", e);
                // Each failure sleeps 15 seconds, including the last, so two failures hold the
                // thread for at least 30 seconds plus timeouts.
                SystemClock.sleep(15000L);
            }
        }
        return worldTime;
    }

    public static void init(final Context context) {
        TimeOfWorld.sContext = context;
    }

    /**
     * Reports whether an active network exists and is available; the context must not be null.
     */
    public static boolean isConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            Log.d("net", "\u6709\u7f51\u7edc");
            return true;
        }
        Log.d("net", "\u65e0\u7f51\u7edc");
        return false;
    }

    /**
     * With noWait true nothing happens; otherwise a network fetch runs on the calling thread,
     * blocking it through the timeouts and retry pauses.
     */
    public static void refreshWorldTimeFromNet(final boolean noWait) {
        refreshFromNetIfNotSkipped(noWait);
    }

    private static void refreshFromNetIfNotSkipped(final boolean noWait) {
        if (!noWait) {
            updateWithTimeFromNet(false);
        }
    }

    /**
     * Hands noWait to a BooleanDispatchTask run on a new thread.
     */
    public static void refreshWorldTimeInBackground(final boolean noWait) {
        startRefreshThread(noWait);
    }

    private static void startRefreshThread(final boolean noWait) {
        new Thread(new BooleanDispatchTask(noWait, 2)).start();
    }

    /**
     * With updateBySystem, it polls the system clock once a second for up to 10 tries and adopts
     * the clock as the base as soon as it is valid, waking waiters and skipping the network.
     * Otherwise, or after those tries, it fetches from the network. A found base is saved with
     * commit, a failure zeroes the saved pair, and then it marks a response and wakes waiters.
     */
    private static boolean updateWithTimeFromNet(final boolean updateBySystem) {
        if (updateBySystem) {
            int chk_times = 10;
            while (chk_times > 0) {
                final long systemTime = getSystemTimeIfValid();
                if (systemTime != 0L) {
                    TimeOfWorld.sTimeBaseOfWorld = systemTime;
                    TimeOfWorld.sTimeBaseOfSystemElapsed = SystemClock.elapsedRealtime();
                    TimeOfWorld.sTimeResponseGot = true;
                    synchronized (TimeOfWorld.sTimeBaseSyncLocker) {
                        TimeOfWorld.sTimeBaseSyncLocker.notifyAll();
                        return true;
                    }
                }
                SystemClock.sleep(1000L);
                --chk_times;
            }
        }
        final long time_from_net = getWorldTimeFromNet();
        Log.d("TimeOfWorld", "time_from_net=" + time_from_net + " time now=" + System.currentTimeMillis());
        synchronized (TimeOfWorld.sTimeBaseSyncLocker) {
            if (TimeOfWorld.sContext == null) {
                SentryLogcatAdapter.e("TimeOfWorld", "Error: context is null");
                return false;
            }
            if (time_from_net > 0L) {
                TimeOfWorld.sTimeBaseOfWorld = time_from_net;
                TimeOfWorld.sTimeBaseOfSystemElapsed = SystemClock.elapsedRealtime();
                Log.d("TimeOfWorld", "Save time to sp:" + TimeOfWorld.sTimeBaseOfWorld + "(" + TimeOfWorld.sTimeBaseOfSystemElapsed + ")");
                TimeOfWorld.sContext.getSharedPreferences("TimeOfWorld", 0).edit().putLong("baseWorldTime", TimeOfWorld.sTimeBaseOfWorld).putLong("baseSystemElapsed", TimeOfWorld.sTimeBaseOfSystemElapsed).commit();
            }
            else {
                Log.d("TimeOfWorld", "Clear time in sp, for getting net time failed");
                // Zeroing keeps getBackupWorldTime from reusing a stale pair; the in-memory base
                // is left as it was.
                TimeOfWorld.sContext.getSharedPreferences("TimeOfWorld", 0).edit().putLong("baseWorldTime", 0L).putLong("baseSystemElapsed", 0L).commit();
            }
            // Set on failure too, so later waitForTimeReady calls return at once instead of
            // waiting for a time that may never come.
            TimeOfWorld.sTimeResponseGot = true;
            TimeOfWorld.sTimeBaseSyncLocker.notifyAll();
        }
        return false;
    }

    /**
     * Waits at most waitMs, once, and only when no time is known and no fetch has reported. wait
     * releases the monitor so updateWithTimeFromNet can enter and notify. The getTimeMs call here
     * may itself start the background fetch.
     */
    public static void waitForTimeReady(final long waitMs) {
        synchronized (TimeOfWorld.sTimeBaseSyncLocker) {
            if (getTimeMs() == 0L && !TimeOfWorld.sTimeResponseGot) {
                try {
                    TimeOfWorld.sTimeBaseSyncLocker.wait(waitMs);
                }
                catch (InterruptedException e) {
                    SentryLogcatAdapter.e("TimeOfWorld", "wait error:", e);
                }
            }
        }
    }

    static {
        sTimeBaseSyncLocker = new Object();
        TimeOfWorld.sThreadOfGetTimeFromNet = null;
    }
}
