/*
 * Decides whether a named periodic job may run now, using a minimum gap since its last success and
 * a cap on retries within a retry window. init loads each item's saved state from a
 * SharedPreferences file per group into one process-wide map. recordTime, increaseRetryTimes,
 * updateLastResult and resetAllGapControl change an item and persist it at once with apply(). All
 * map access is guarded by sLock. ifOutGap first requires a network and waits for TimeOfWorld;
 * when that time source stays at zero, it falls back to a per-process random decision.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import io.sentry.android.core.SentryLogcatAdapter;

public class TimeGapControlBase {
  protected static String TAG = "TimeGapControlBase";

  /**
   * Returns "" for an unregistered key as well as for a key with no stored result.
   */
  static public String getLastResult(String key_name) {
    synchronized (sLock) {
      GapStatus st = sWholeGapItemList.get(key_name);
      return (st != null) ? st.last_value_ : "";
    }
  }
  /**
   * Refuses while offline. Off the main thread it then blocks in waitForTimeReady. If TimeOfWorld
   * still reports 0, the answer comes from letPassByRandom instead of the saved timings.
   */
  static public boolean ifOutGap(String key) {
    if (!NetConnectionHelper.isConnected()) {
      Log.d(TAG, "Net is not connected");
      return false;
    }
    waitForTimeReady();
    if (TimeOfWorld.getTimeMs() == 0L) {
      return letPassByRandom();
    } else {
      synchronized (sLock) {
        // An unregistered key is let through (true) rather than blocked, with an error logged.
        if (!sWholeGapItemList.containsKey(key)) {
          SentryLogcatAdapter.e(TAG, "Error(ifOutGap): not found key=" + key);
          return true;
        }

        long current = new Date().getTime();
        GapStatus status = sWholeGapItemList.get(key);
        if (status == null) {
          throw new RuntimeException("No contain key=" + key);
        }

        // For example, with gap 3600000 and max_retry 3, it passes once more than gap has elapsed
        // since the last success. If failures have been counted, it then passes only while fewer
        // than 3 have been recorded, or once the first failure is older than gap.
        if (current - status.latest_finished_time_ > status.gap_) {
          if (status.current_retry_times_ == 0) {
            return true;
          } else {
            if (current - status.first_retry_time_ > status.gap_) {
              return true;
            } else {
              if (status.current_retry_times_ < status.max_retry_) {
                return true;
              } else {
                return false;
              }
            }
          }
        } else {
          return false;
        }
      }
    }
  }
  /**
   * Counts a failed attempt. The first failure, or the first one after the window older than gap,
   * starts a new window at the current time with the count reset. For example, with gap 60000, a
   * failure 70000 after first_retry_time sets the count back to 1.
   */
  static public void increaseRetryTimes(String key) {
    synchronized (sLock) {
      if (!sWholeGapItemList.containsKey(key)) {
        SentryLogcatAdapter.e(TAG, "Error(increaseRetryTimes): not found key=" + key);
        return;
      }

      long current = new Date().getTime();
      GapStatus status = sWholeGapItemList.get(key);
      SharedPreferences.Editor editor = status.owner_group_sp_.edit();
      if (status.current_retry_times_ == 0) { //首次记录
        status.first_retry_time_ = current;
        editor.putLong(key + SURFIX_FIRST_RETRY_TIME, status.first_retry_time_);
      } else {
        if (current - status.first_retry_time_ > status.gap_) { //超过限制
          status.current_retry_times_ = 0;
          status.first_retry_time_ = current;
          editor.putLong(key + SURFIX_FIRST_RETRY_TIME, status.first_retry_time_);
        }
      }
      ++status.current_retry_times_;
      editor.putLong(key + SURFIX_RETRY_TIMES, status.current_retry_times_);
      editor.apply();
    }
  }

  /**
   * Each group gets its own preferences file named group_name plus "_GapControl_v3", reused if the
   * group was seen before. Saved values are loaded into every supplied GapStatus. Only keys not
   * already registered are added, so the first registration of a key wins.
   */
  static public void init(
      Context context, String group_name,
      HashMap<String, GapStatus> status_map) {
    synchronized (sLock) {
      TimeOfWorld.init(context);

      PrefsHolder prefs_holder;
      if (sGapGroupList.containsKey(group_name)) {
        prefs_holder = sGapGroupList.get(group_name);
      } else {
        prefs_holder = new PrefsHolder();
        sGapGroupList.put(group_name, prefs_holder);
        prefs_holder.preferences =
            context.getSharedPreferences(group_name + "_GapControl_v3", Context.MODE_PRIVATE);
      }

      for (String key : status_map.keySet()) {
        GapStatus status = status_map.get(key);
        status.latest_finished_time_ = prefs_holder.preferences.getLong(key + SURFIX_LATEST_FINISH, 0);
        status.current_retry_times_ = prefs_holder.preferences.getLong(key + SURFIX_RETRY_TIMES, 0);
        status.first_retry_time_ = prefs_holder.preferences.getLong(key + SURFIX_FIRST_RETRY_TIME, 0);
        status.last_value_ = prefs_holder.preferences.getString(key + SURFIX_LAST_RESULT, "");

        if (sWholeGapItemList.containsKey(key)) {
          SentryLogcatAdapter.e(TAG, "Error: Duplicate item! will remain origin set");
        } else {
          status.owner_group_sp_ = prefs_holder.preferences;
          sWholeGapItemList.put(key, status);
        }
      }
    }
  }
  /**
   * A success stores the time and zeroes the retry count. first_retry_time_ is left as is, which
   * does not matter while the count is 0.
   */
  static public void recordTime(String key) {
    synchronized (sLock) {
      if (!sWholeGapItemList.containsKey(key)) {
        SentryLogcatAdapter.e(TAG, "Error(recordTime): not found key=" + key);
        return;
      }

      long current = new Date().getTime();
      GapStatus status = sWholeGapItemList.get(key);
      status.latest_finished_time_ = current;
      status.current_retry_times_ = 0; //记录成功，清空此项

      status.owner_group_sp_.edit()
          .putLong(key + SURFIX_LATEST_FINISH, current)
          .putLong(key + SURFIX_RETRY_TIMES, 0)
          .apply();
    }
  }
  /**
   * Zeroes the finish time and retry count of every item, so each one passes the gap test again.
   * Last results and first-retry times are kept.
   */
  static public void resetAllGapControl() {
    synchronized (sLock) {
      try {
        for (String key : sWholeGapItemList.keySet()) {
          resetGap(key);
        }
      } catch (Exception e) {
        SentryLogcatAdapter.e(TAG, "FATAL:resetAllGapControl failed.", e);
      }
    }
  }
  static public void updateLastResult(String key, String last_result) {
    synchronized (sLock) {
      if (!sWholeGapItemList.containsKey(key)) {
        SentryLogcatAdapter.e(TAG, "Error(updateLastResult): not found key=" + key);
        return;
      }

      GapStatus status = sWholeGapItemList.get(key);
      status.last_value_ = last_result;
      status.owner_group_sp_.edit()
          .putString(key + SURFIX_LAST_RESULT, last_result)
          .apply();
    }
  }
  /**
   * On the main thread this returns at once without waiting, so ifOutGap there goes on with
   * whatever time state TimeOfWorld has.
   */
  static public void waitForTimeReady() {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      SentryLogcatAdapter.e(TAG, "Error: Can not call in main thread");
      return;
    }
    // Passes 30000 as the wait limit to TimeOfWorld.
    TimeOfWorld.waitForTimeReady(30000L);
  }

  /**
   * gap_ is compared with differences of Date.getTime values, so it is in milliseconds. max_retry_
   * caps the failures allowed within one retry window.
   */
  static public class GapStatus {
    public GapStatus(final long gap, long tries) {
      gap_ = gap;
      max_retry_ = tries;
    }

    public final long gap_;
    public final long max_retry_;
    public long latest_finished_time_ = 0;
    public long first_retry_time_ = 0;
    public long current_retry_times_ = 0;
    public String last_value_ = "";

    /**
     * Set by init when the item is registered. It stays null for a GapStatus that never enters the
     * map.
     */
    protected SharedPreferences owner_group_sp_ = null;
  }
  static private void resetGap(String key) {
    if (!sWholeGapItemList.containsKey(key)) {
      SentryLogcatAdapter.e(TAG, "Error(recordTime): not found key=" + key);
      return;
    }

    GapStatus status = sWholeGapItemList.get(key);
    status.latest_finished_time_ = 0;
    status.current_retry_times_ = 0; //清空此项

    status.owner_group_sp_.edit()
        .putLong(key + SURFIX_LATEST_FINISH, 0)
        .putLong(key + SURFIX_RETRY_TIMES, 0)
        .apply();
  }

  /**
   * Picks 1 to 9 once per process and passes only on 5. Every call in that process then gets the
   * same answer: about one process in nine passes.
   */
  static private boolean letPassByRandom() {
    if (sRandomResult == 0) {
      sRandomResult = (int)((new Random().nextInt(9) + 1));
      Log.d(TAG, "Random = " + sRandomResult);
    }
    return sRandomResult == 5;
  }

  /**
   * Maps each group name to its preferences file, so several init calls for one group share a
   * file.
   */
  static private HashMap<String, PrefsHolder> sGapGroupList = new HashMap<>();
  /**
   * All registered items across groups, keyed by item name. Item names must therefore be unique
   * across groups.
   */
  static private HashMap<String, GapStatus> sWholeGapItemList = new HashMap<>();
  static private Object sLock = new Object();
  static private int sRandomResult = 0;

  /**
   * Each saved value is stored under the item key plus one of these suffixes, for example key
   * "_retry" for the retry count.
   */
  static private final String SURFIX_LATEST_FINISH = "_onFinish";
  static private final String SURFIX_FIRST_RETRY_TIME = "_onRetry";
  static private final String SURFIX_RETRY_TIMES = "_retry";
  static private final String SURFIX_LAST_RESULT = "_lastResult";
}
