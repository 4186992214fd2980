/*
 * Lists the process's activities by reading ActivityThread's mActivities map through reflection,
 * with no lifecycle callbacks involved. activityRecords() gathers the map's record objects.
 * getTopAcitivty picks from those records the first activity that is neither paused nor finishing.
 * getActivities collects every activity that is not finishing. Every failure is logged through Lg
 * and swallowed, so callers get null or an empty list instead of an exception.
 */
package cn.braletor.terminalsdk.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host app's activities, read from the process's ActivityThread (the SDK has no hook of its
 * own into the host's lifecycle).
 */
public class ActivityProxy {

    /**
     * The resumed activity, else the last one that is not finishing; null when there is none.
     */
    public static Activity getTopAcitivty() {
        Activity top = null;
        for (Object record : activityRecords()) {
            try {
                Activity activity = (Activity) ReflectUtils.getFieldValue(record, record.getClass(), "activity");
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                // The Boolean unboxing throws if the field is missing or null, and the catch then
                // skips only this record.
                boolean paused = (Boolean) ReflectUtils.getFieldValue(record, record.getClass(), "paused");
                if (!paused) {
                    return activity;
                }
                // A paused activity is kept as a fallback; as the loop goes on, the last paused
                // one seen in the map's iteration order wins.
                top = activity;
            } catch (Throwable e) {
                Lg.d("ActivityProxy", "getTopAcitivty " + e);
            }
        }
        return top;
    }

    /**
     * Every activity of the process that is not finishing.
     */
    static List<Activity> getActivities() {
        List<Activity> activities = new ArrayList<>();
        for (Object record : activityRecords()) {
            try {
                Activity activity = (Activity) ReflectUtils.getFieldValue(record, record.getClass(), "activity");
                if (activity != null && !activity.isFinishing()) {
                    activities.add(activity);
                }
            } catch (Throwable e) {
                Lg.d("ActivityProxy", "getActivities " + e);
            }
        }
        return activities;
    }

    private static List<Object> activityRecords() {
        List<Object> records = new ArrayList<>();
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClazz.getMethod("currentActivityThread").invoke(null);
            if (activityThread != null) {
                // Only the map's values, the per-activity records, are kept; a null map makes
                // values() throw, which the catch turns into an empty list.
                Map<?, ?> activities = (Map<?, ?>) ReflectUtils.getFieldValue(activityThread, activityThreadClazz, "mActivities");
                records.addAll(activities.values());
            }
        } catch (Throwable e) {
            Lg.d("ActivityProxy", "activityRecords " + e);
        }
        return records;
    }
}
