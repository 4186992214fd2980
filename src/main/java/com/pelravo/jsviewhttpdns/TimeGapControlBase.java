/*
 * Rate-limits repeated jobs, each named by a key, using a minimum gap after a success and a
 * bounded number of retries inside a window. Callers register GapStatus items through init, which
 * also hands the Context to TimeOfWorld, or through dynamicAddItem. Each item's counters are
 * loaded from, and written back to, a SharedPreferences file shared by its group. A job asks
 * ifOutGap before running, then calls recordTime on success or increaseRetryTimes on failure. Item
 * state lives in static maps guarded by sLock, and ifOutGap may block up to 30 seconds waiting for
 * TimeOfWorld to know the time.
 */
package com.pelravo.jsviewhttpdns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import io.sentry.android.core.SentryLogcatAdapter;

public class TimeGapControlBase {
    /**
     * These match the suffixes that the methods append as literals when reading and writing each
     * item's preference keys.
     */
    private static final String SURFIX_FIRST_RETRY_TIME = "_onRetry";
    private static final String SURFIX_LAST_RESULT = "_lastResult";
    private static final String SURFIX_LATEST_FINISH = "_onFinish";
    private static final String SURFIX_RETRY_TIMES = "_retry";
    protected static String TAG;
    /**
     * Every registered item by key, across all groups; it is read and written only under sLock.
     */
    private static HashMap<String, GapStatus> sWholeGapItemList;
    protected static Context sContext;
    private static Object sLock;
    private static Runnable sTestCaseRun;
    /**
     * One preferences holder per group name, so items added later to an existing group share its
     * file.
     */
    private static HashMap<String, PrefsHolder> sGapGroupList;
    /**
     * Zero until letPassByRandom first runs, then fixed in the range 1 to 9.
     */
    private static int sRandomResult;
    private static HandlerThread sTestCaseThread;
    private static Handler sTestCaseHandler;

    public static void consumeRetryTimes(final String key) {
        increaseRetryTimes(key);
    }

    public static boolean containsItem(final String key) {
        synchronized (sLock) {
            return sWholeGapItemList.containsKey(key);
        }
    }

    /**
     * Registers one item under the group named by who and loads its saved counters. init must have
     * run first, because a new group opens its preferences through sContext.
     */
    public static void dynamicAddItem(final String who, final String key, final GapStatus gapStatus) {
        synchronized (sLock) {
            final HashMap<String, GapStatus> temp = new HashMap();
            temp.put(key, gapStatus);
            prepareItems(who, temp);
        }
    }

    /**
     * Returns the in-memory copy that prepareItems loaded and updateLastResult keeps current; an
     * unknown key gives an empty string.
     */
    public static String getLastResult(final String key) {
        synchronized (sLock) {
            final GapStatus detail = sWholeGapItemList.get(key);
            if (detail != null) {
                return detail.last_value_;
            }
            return "";
        }
    }

    /**
     * Decides whether a job may run now. Example with gap 9000 ms and max retry 2: within 9000 ms
     * of the last recordTime the job is refused. After that it passes when no retries are pending,
     * when the first retry is older than the gap, or while fewer than two retries have been
     * counted.
     */
    public static boolean ifOutGap(final String key) {
        if (!TimeOfWorld.isConnected(TimeGapControlBase.sContext)) {
            Log.d(TimeGapControlBase.TAG, "Net is not connected");
            return false;
        }
        // Blocks up to 30 seconds, or not at all on the main thread, until TimeOfWorld has a time
        // or has given up.
        waitForTimeReady();
        // When TimeOfWorld reports no time at all, the random rule replaces the gap rules.
        if (TimeOfWorld.getTimeMs() == 0L) {
            return letPassByRandom();
        }
        synchronized (TimeGapControlBase.sLock) {
            if (!TimeGapControlBase.sWholeGapItemList.containsKey(key)) {
                SentryLogcatAdapter.e(TimeGapControlBase.TAG, "Error(ifOutGap): not found key=" + key);
                return false;
            }
            final long now = new Date().getTime();
            final GapStatus detail = TimeGapControlBase.sWholeGapItemList.get(key);
            if (detail == null) {
                throw new RuntimeException("No contain key=" + key);
            }
            // A fresh item passes here on first use, since latest_finished_time_ defaults to 0.
            if (now - detail.latest_finished_time_ > detail.gap_) {
                if (detail.current_retry_times_ == 0L) {
                    return true;
                }
                // The old retry window has expired; increaseRetryTimes restarts the count at the
                // next failure.
                if (now - detail.first_retry_time_ > detail.gap_) {
                    return true;
                }
                if (detail.current_retry_times_ < detail.max_retry_) {
                    return true;
                }
                return false;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Counts one failed attempt and persists it. The first failure, or one that comes after gap_
     * ms have passed since first_retry_time_, opens a new window at now. Example with gap 9000:
     * failures at 0 and 2000 ms give count 2, and a failure at 10000 ms resets the count to 1 with
     * the window starting there.
     */
    public static void increaseRetryTimes(final String key) {
        synchronized (TimeGapControlBase.sLock) {
            if (!TimeGapControlBase.sWholeGapItemList.containsKey(key)) {
                SentryLogcatAdapter.e(TimeGapControlBase.TAG, "Error(increaseRetryTimes): not found key=" + key);
                return;
            }
            final long now = new Date().getTime();
            final GapStatus detail = TimeGapControlBase.sWholeGapItemList.get(key);
            final SharedPreferences.Editor pref = detail.owner_group_sp_.edit();
            if (detail.current_retry_times_ == 0L) {
                detail.first_retry_time_ = now;
                pref.putLong(key + "_onRetry", detail.first_retry_time_);
            }
            else if (now - detail.first_retry_time_ > detail.gap_) {
                detail.current_retry_times_ = 0L;
                detail.first_retry_time_ = now;
                pref.putLong(key + "_onRetry", detail.first_retry_time_);
            }
            ++detail.current_retry_times_;
            pref.putLong(key + "_retry", detail.current_retry_times_);
            // apply writes asynchronously, so the in-memory fields are what ifOutGap reads.
            pref.apply();
        }
    }

    /**
     * Must run before other item calls, because it stores the Context used to open group
     * preferences and to check connectivity.
     */
    public static void init(final Context context, final String statusManagerKey, final HashMap<String, GapStatus> itemlist) {
        synchronized (TimeGapControlBase.sLock) {
            TimeGapControlBase.sContext = context;
            TimeOfWorld.init(TimeGapControlBase.sContext);
            prepareItems(statusManagerKey, itemlist);
        }
    }

    // Without a usable clock, a random pick made once per process lets about one in nine through.
    private static boolean letPassByRandom() {
        if (TimeGapControlBase.sRandomResult == 0) {
            TimeGapControlBase.sRandomResult = new Random().nextInt(9) + 1;
            Log.d(TimeGapControlBase.TAG, "Random = " + TimeGapControlBase.sRandomResult);
        }
        return TimeGapControlBase.sRandomResult == 5;
    }

    /**
     * Expects sLock held by the caller. Counters and the last value are loaded into each GapStatus
     * even when its key is a duplicate. Only a new key gets its preferences bound and is
     * registered, so a duplicate's GapStatus stays unregistered and the original remains.
     */
    private static void prepareItems(final String statusManagerKey, final HashMap<String, GapStatus> itemList) {
        PrefsHolder pref;
        if (TimeGapControlBase.sGapGroupList.containsKey(statusManagerKey)) {
            pref = TimeGapControlBase.sGapGroupList.get(statusManagerKey);
        }
        else {
            pref = new PrefsHolder();
            TimeGapControlBase.sGapGroupList.put(statusManagerKey, pref);
            // The file name is the group name plus _GapControl_v3, so each group keeps separate
            // persisted counters.
            pref.prefs = TimeGapControlBase.sContext.getSharedPreferences(statusManagerKey + "_GapControl_v3", 0);
        }
        for (final String key : itemList.keySet()) {
            final GapStatus status = itemList.get(key);
            status.latest_finished_time_ = pref.prefs.getLong(key + "_onFinish", 0L);
            status.current_retry_times_ = pref.prefs.getLong(key + "_retry", 0L);
            status.first_retry_time_ = pref.prefs.getLong(key + "_onRetry", 0L);
            status.last_value_ = pref.prefs.getString(key + "_lastResult", "");
            if (TimeGapControlBase.sWholeGapItemList.containsKey(key)) {
                SentryLogcatAdapter.e(TimeGapControlBase.TAG, "Error: Duplicate item! will remain origin set");
            }
            else {
                status.owner_group_sp_ = pref.prefs;
                TimeGapControlBase.sWholeGapItemList.put(key, status);
            }
        }
    }

    /**
     * Marks a success: the gap now runs from this moment and the retry count drops to zero.
     * first_retry_time_ is left alone because a zero count already makes the next failure open a
     * new window.
     */
    public static void recordTime(final String key) {
        synchronized (TimeGapControlBase.sLock) {
            if (!TimeGapControlBase.sWholeGapItemList.containsKey(key)) {
                SentryLogcatAdapter.e(TimeGapControlBase.TAG, "Error(recordTime): not found key=" + key);
                return;
            }
            final long now = new Date().getTime();
            final GapStatus detail = TimeGapControlBase.sWholeGapItemList.get(key);
            detail.latest_finished_time_ = now;
            detail.current_retry_times_ = 0L;
            final SharedPreferences.Editor pref = detail.owner_group_sp_.edit();
            pref.putLong(key + "_onFinish", now);
            pref.putLong(key + "_retry", 0L);
            pref.apply();
        }
    }

    /**
     * Clears the finish time and retry count of every item, so the next ifOutGap treats each as
     * never finished and never retried. An exception stops the loop and is only logged.
     */
    public static void resetAllGapControl() {
        synchronized (TimeGapControlBase.sLock) {
            try {
                for (final String key : TimeGapControlBase.sWholeGapItemList.keySet()) {
                    resetGap(key);
                }
            }
            catch (Exception e) {
                SentryLogcatAdapter.e(TimeGapControlBase.TAG, "FATAL:resetAllGapControl failed.", e);
            }
        }
    }

    /**
     * Expects sLock held by the caller; first_retry_time_ and the last value are kept.
     */
    private static void resetGap(final String key) {
        if (!TimeGapControlBase.sWholeGapItemList.containsKey(key)) {
            SentryLogcatAdapter.e(TimeGapControlBase.TAG, "Error(recordTime): not found key=" + key);
            return;
        }
        final GapStatus detail = TimeGapControlBase.sWholeGapItemList.get(key);
        detail.latest_finished_time_ = 0L;
        detail.current_retry_times_ = 0L;
        final SharedPreferences.Editor pref = detail.owner_group_sp_.edit();
        pref.putLong(key + "_onFinish", 0L);
        pref.putLong(key + "_retry", 0L);
        pref.apply();
    }

    /**
     * Starts at most one debug loop per process on its own HandlerThread, where ifOutGap may also
     * wait for the clock. The loop checks a fresh GapTestCase item (gap 9000 ms, max retry 2)
     * every 2000 ms. Without retries it passes about every fifth tick. With test_retry it passes
     * at 0 and 2000 ms, is refused from 4000 to 8000 ms, and passes again at 10000 ms when the
     * window restarts.
     */
    public static void startTestCase(final boolean test_retry) {
        if (TimeGapControlBase.sTestCaseThread != null) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("Warning: test case starting... [test retry=");
        sb.append(test_retry);
        sb.append("]");
        SentryLogcatAdapter.e(TimeGapControlBase.TAG, sb.toString());
        TimeGapControlBase.sTestCaseThread = new HandlerThread("GapTestCase");
        TimeGapControlBase.sTestCaseThread.start();
        TimeGapControlBase.sTestCaseHandler = new Handler(TimeGapControlBase.sTestCaseThread.getLooper());
        final long start = System.currentTimeMillis();
        // Registering twice would log a duplicate error and keep the first GapStatus.
        if (!containsItem("GapTestCase")) {
            Log.d(TimeGapControlBase.TAG, "[TestCase]Adding new key");
            dynamicAddItem("TestCaseStorage", "GapTestCase", new GapStatus(9000L, 2L));
        }
        TimeGapControlBase.sTestCaseHandler.post(TimeGapControlBase.sTestCaseRun = new Runnable() {
            @Override
            public void run() {
                if (ifOutGap("GapTestCase")) {
                    Log.d(TimeGapControlBase.TAG, "[TestCase]out of gap=" + (System.currentTimeMillis() - start));
                    if (test_retry) {
                        increaseRetryTimes("GapTestCase");
                        Log.d(TimeGapControlBase.TAG, "[TestCase]retry...");
                    }
                    else {
                        recordTime("GapTestCase");
                        Log.d(TimeGapControlBase.TAG, "[TestCase]record time");
                    }
                }
                else {
                    Log.d(TimeGapControlBase.TAG, "[TestCase]forbidden by gap=" + (System.currentTimeMillis() - start));
                }
                // The task reposts itself, so the loop runs until the process ends.
                TimeGapControlBase.sTestCaseHandler.postDelayed(TimeGapControlBase.sTestCaseRun, 2000L);
            }
        });
    }

    /**
     * Stores a value for the item both in memory and in its group's preferences; an unknown key is
     * logged and ignored.
     */
    public static void updateLastResult(final String key, final String value) {
        synchronized (TimeGapControlBase.sLock) {
            if (!TimeGapControlBase.sWholeGapItemList.containsKey(key)) {
                Log.d(TimeGapControlBase.TAG, "key =  " + key + ",value = " + value);
                SentryLogcatAdapter.e(TimeGapControlBase.TAG, "Error(updateLastResult): not found key=" + key);
                return;
            }
            final GapStatus detail = TimeGapControlBase.sWholeGapItemList.get(key);
            detail.last_value_ = value;
            detail.owner_group_sp_.edit().putString(key + "_lastResult", value).apply();
        }
    }

    /**
     * On the main thread the wait is skipped, so ifOutGap continues at once even when no time is
     * known yet.
     */
    public static void waitForTimeReady() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SentryLogcatAdapter.e(TimeGapControlBase.TAG, "Error: Can not call in main thread");
            return;
        }
        TimeOfWorld.waitForTimeReady(30000L);
    }

    static {
        TimeGapControlBase.TAG = "TimeGapControlBase";
        TimeGapControlBase.sWholeGapItemList = new HashMap<String, GapStatus>();
        TimeGapControlBase.sLock = new Object();
        TimeGapControlBase.sGapGroupList = new HashMap<String, PrefsHolder>();
        TimeGapControlBase.sRandomResult = 0;
        TimeGapControlBase.sTestCaseRun = null;
        TimeGapControlBase.sTestCaseThread = null;
        TimeGapControlBase.sTestCaseHandler = null;
    }

    /**
     * Per-item settings and counters. gap_ and max_retry_ are fixed at construction; the rest are
     * loaded from and saved to owner_group_sp_. That field stays null until prepareItems registers
     * the item, and the methods that write counters need it set.
     */
    public static class GapStatus
    {
        public long latest_finished_time_;
        public final long gap_;
        public final long max_retry_;
        public long first_retry_time_;
        public long current_retry_times_;
        public String last_value_;
        protected SharedPreferences owner_group_sp_;

        public GapStatus(final long gap, final long max_retry) {
            this.latest_finished_time_ = 0L;
            this.first_retry_time_ = 0L;
            this.current_retry_times_ = 0L;
            this.last_value_ = "";
            this.owner_group_sp_ = null;
            this.gap_ = gap;
            this.max_retry_ = max_retry;
        }
    }
}
