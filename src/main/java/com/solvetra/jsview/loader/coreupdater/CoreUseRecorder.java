/*
 * Keeps a last-used timestamp for each core version and uses it to pick old versions for deletion.
 * Records are a JSON array of objects with CV (version) and T (time), stored as "list" in the
 * "CoreUseTimeStampInfo" preferences and reset once for each APK version and update time through a
 * flag file. recordUse updates times for the used versions, drops versions no longer usable and
 * saves the list. When the current time is at or after the APK's last update, it then sleeps 15
 * seconds and runs cleanUp, which hands the chosen versions to CoreUpdater.cleanExpireCore. lock
 * guards records across these steps.
 */
package com.solvetra.jsview.loader.coreupdater;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.solvetra.utils.FileUtils2;
import com.solvetra.utils.JsViewCoreUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreUseRecorder {
    /**
     * Uptime in ms of the last cleanup pass; -1 until one runs, so the first pass needs more than
     * five minutes of uptime.
     */
    long lastCleanTime;
    /**
     * Null until the first recordUse loads it; each element is an object with CV and T.
     */
    JSONArray records;
    Object lock;

    public CoreUseRecorder(Context context, String dataDir) {
        this.lock = new Object();
        this.lastCleanTime = -1;
        // Runs before any load, so stored records from an older APK are cleared first.
        resetOnApkUpdate(context, dataDir);
    }

    public void recordUse(Context context, Set<String> usableCoreVer,
                          long currentTimestamp, String usedVerList, String usedVerTickList) {
        JsViewCoreUpdater.ApkVersionInfo apkInfo = JsViewCoreUpdater.getApkVersionInfo(context);
        // Controls both the zero-time fill below and whether cleanUp runs.
        boolean isApkUpdate = currentTimestamp >= apkInfo.lastUpdateTime;
        String[] usedCoreList = null;
        Long[] timeStampList = null;
        try {
            // A malformed string throws before the arrays are created, leaving usedCoreList null
            // so step 1 below is skipped.
            JSONArray usedCoreVerArray = new JSONArray(usedVerList);
            JSONArray ticksArray = new JSONArray(usedVerTickList);
            usedCoreList = new String[usedCoreVerArray.length()];
            timeStampList = new Long[usedCoreVerArray.length()];
            for (int i = 0; i < usedCoreVerArray.length(); ++i) {
                usedCoreList[i] = usedCoreVerArray.getString(i);
                // The loop length comes from the versions array, so a shorter ticks array throws
                // here and leaves the later entries unset.
                timeStampList[i] = ticksArray.getLong(i);
            }
        } catch (JSONException e) {
            Log.e("CoreCleaner", "JSON error, Cores=" + usedVerList + " times=" + usedVerTickList);
        }

        synchronized (lock) {
            if (this.records == null) {
                // Loaded lazily on the first call.
                loadRecords(context, usableCoreVer);
            }

            // If a version appears twice, the map keeps its last position.
            HashMap<String, Integer> verIndex = indexByVersion();

            // 1. update time stamp of the used ones
            try {
                // For example, used ["a","b"] with ticks [100,200] where only "a" is usable: a's
                // record gets T=100, or a new record is appended, and "b" is ignored.
                for (int i = 0; usedCoreList != null && i < usedCoreList.length; ++i) {
                    String ver = usedCoreList[i];
                    // ignore deleted core
                    if (!usableCoreVer.contains(ver)) continue;
                    if (verIndex.containsKey(ver)) {
                        JSONObject record = records.getJSONObject(verIndex.get(ver));
                        record.put("T", timeStampList[i]);
                    } else {
                        JSONObject record = new JSONObject();
                        record.put("CV", ver);
                        record.put("T", timeStampList[i]);
                        records.put(record);
                    }
                }
            } catch (JSONException e) {
                Log.e("CoreCleaner", "JSON error when add...", e);
            }
            // 2. feed the out of date record from zero timestamp upper
            // 3. remove the deleted versions
            try {
                JSONArray newList = new JSONArray();
                // Walking backwards means newList holds the kept records in reverse order.
                for (int i = this.records.length() - 1; i >= 0; --i) {
                    JSONObject record = records.getJSONObject(i);
                    if (usableCoreVer.contains(record.getString("CV"))) {
                        // T equal to 0 marks a placeholder added by loadRecords for a version with
                        // no recorded use; it only gets a real time when isApkUpdate is true.
                        if (record.getLong("T") == 0L) {
                            if (isApkUpdate) {
                                // feed zero
                                record.put("T", currentTimestamp);
                            }
                        }
                        newList.put(record);
                    }
                }
                this.records = newList;
            } catch (JSONException e) {
                Log.e("CoreCleaner", "JSON error when remove expired...", e);
            }
            // Saved even when one of the JSON steps above failed part way.
            saveRecords(context);
        }
        if (isApkUpdate) {
            // sleep 15s, then do clean up
            SystemClock.sleep(15 * 1000);
            // Runs after the lock is released and blocks the calling thread for the sleep first.
            cleanUp(context, usableCoreVer, currentTimestamp);
        }
    }

    private void cleanUp(Context context, Set<String> usableCoreVer, long currentTimestamp) {
        Log.d("CoreCleaner", "Will do server core-library clean up");
        synchronized (lock) {
            Log.d("CoreCleaner", "check with records=[" + this.records.toString() + "]");

            // elapsed since last cleanup (or since app startup);
            long elapsedTimeSinceReboot = SystemClock.uptimeMillis();
            // Skips unless more than 300000 ms (five minutes) of uptime has passed since the last
            // pass and more than five records exist.
            if (elapsedTimeSinceReboot - this.lastCleanTime > 300000L
                    && this.records.length() > 5) {
                ArrayList<String> coresNeedClean = new ArrayList<>();
                ArrayList<Long> lastUsedTime = new ArrayList<Long>();
                // 86400000 ms is one day; both cutoffs are one day after an update time.
                long dayAfterApkUpdate = JsViewCoreUpdater.getApkVersionInfo(context).lastUpdateTime +
                        86400000L;
                long dayAfterConfigUpdate = CoreUpdater.getInstance().getApkUpdateTimeStampTime()
                        + 86400000L;
                Log.d("CoreCleaner",
                        "check with apk time " + dayAfterApkUpdate + "," + dayAfterConfigUpdate);

                try {
                    for (int i = 0; i < this.records.length(); ++i) {
                        JSONObject record = this.records.getJSONObject(i);
                        String coreVer = record.getString("CV");
                        long timestamp = record.getLong("T");
                        long dateGap = currentTimestamp - timestamp;
                        Log.d("CoreCleaner",
                                "Check date of version=" + coreVer + " with gap=" + dateGap);
                        // A record is kept if its time is at or before either cutoff or it was
                        // used within 864000000 ms (ten days); for example a gap of 432000000 ms
                        // (five days) keeps it.
                        if (timestamp <= dayAfterApkUpdate || timestamp <= dayAfterConfigUpdate
                                || dateGap <= 864000000L) {
                            continue;
                        }
                        // Caps candidates at length minus five, so with 8 records at most 3 are
                        // chosen and at least five remain.
                        if (coresNeedClean.size() < this.records.length() - 5) {
                            coresNeedClean.add(coreVer);
                            lastUsedTime.add(timestamp);
                            Log.d("CoreCleaner", "Will clear expired revision:" + coreVer);
                        } else {
                            // replace the most recently used candidate with this older one
                            int bigIndex = -1;
                            // With candidate times [300, 500, 400], a record at 350 replaces 500;
                            // a record at 600 finds nothing larger and changes nothing.
                            long bigLastTime = timestamp;
                            for (int ni = 0; ni < lastUsedTime.size(); ++ni) {
                                if (lastUsedTime.get(ni) > bigLastTime) {
                                    bigLastTime = lastUsedTime.get(ni);
                                    bigIndex = ni;
                                }
                            }
                            if (bigIndex >= 0) {
                                Log.d("CoreCleaner",
                                        "Alter expired revision:("
                                                + coresNeedClean.get(bigIndex) + "->" + coreVer + ")");
                                lastUsedTime.set(bigIndex, timestamp);
                                coresNeedClean.set(bigIndex, coreVer);
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("CoreCleaner", "doCleanUp() JSON error,", e);
                }
                // Records of the chosen versions are not removed here; step 3 of recordUse drops a
                // record once its version is absent from the usable set.
                if (coresNeedClean.size() > 0) {
                    CoreUpdater.getInstance().cleanExpireCore(coresNeedClean);
                }
                // Updated even when nothing was chosen, so the next pass waits another five
                // minutes.
                this.lastCleanTime = SystemClock.uptimeMillis();
            }
        }
    }

    private void loadRecords(Context context, Set<String> usableCoreVer) {
        // load last records
        SharedPreferences prefs =
                context.getSharedPreferences(
                        "CoreUseTimeStampInfo", Context.MODE_PRIVATE);
        // A missing key gives "[]", so a first run starts with an empty list.
        String coreList = prefs.getString("list", "[]"); // empty array by default
        try {
            this.records = new JSONArray(coreList);
            HashMap<String, Integer> verIndex = indexByVersion();
            // add lost records
            for (String version : usableCoreVer) {
                // Versions starting with "v8" get no placeholder, though step 1 of recordUse can
                // still add them when they are used.
                if (version.startsWith("v8")) continue;
                if (!verIndex.containsKey(version)) {
                    //no records for usable core version
                    Log.d("CoreCleaner", "Add lost record version=" + version);
                    JSONObject record = new JSONObject();
                    record.put("CV", version);
                    record.put("T", 0L);
                    this.records.put(record);
                }
            }
        } catch (JSONException e) {
            Log.e("CoreCleaner", "loadTimeRecords failed, origin=[" + coreList + "]");
            try {
                // Falls back to an empty array so records is never null after loading.
                this.records = new JSONArray("[]");
            } catch (JSONException e1) {
                // will not be here
            }
        }
    }

    private void saveRecords(Context context) {
        // apply() writes asynchronously and replaces the whole stored list.
        context.getSharedPreferences(
                "CoreUseTimeStampInfo", Context.MODE_PRIVATE)
                .edit()
                .putString("list", this.records.toString())
                .apply();
    }

    /**
     * Maps each CV to its index; on a malformed record it returns the entries found up to that
     * point.
     */
    private HashMap<String, Integer> indexByVersion() {
        HashMap<String, Integer> verIndex = new HashMap<>();
        try {
            for (int i = 0; i < this.records.length(); ++i) {
                JSONObject record = this.records.getJSONObject(i);
                verIndex.put(record.getString("CV"), i);
            }
        } catch (Exception e) {
            Log.e("CoreCleaner", "feed finder failed!");
        }
        return verIndex;
    }

    /**
     * For example versionCode 42 updated at time 1000 uses flag "AppVer_Cleaner_42_1000"
     * containing "42_1000"; a new install or update changes the name, so the records are cleared
     * once.
     */
    private void resetOnApkUpdate(Context context, String dataDir) {
        try {
            JsViewCoreUpdater.ApkVersionInfo apkInfo = JsViewCoreUpdater.getApkVersionInfo(context);
            File flag = new File(dataDir, "AppVer_Cleaner_"
                    + apkInfo.versionCode + "_" + apkInfo.lastUpdateTime);
            if (flag.exists() && flag.isFile() && flag.length() != 0) {
                // has checked on this APK
                return;
            } else {
                // clear record list
                SharedPreferences prefs =
                        context.getSharedPreferences(
                                "CoreUseTimeStampInfo", Context.MODE_PRIVATE);
                // commit() clears synchronously, and the flag is written only afterwards, so a
                // failed clear or write leads to another clear on the next construction.
                prefs.edit().clear().commit();
                // mark the check
                FileUtils2.writeFile(flag.getAbsolutePath(),
                        apkInfo.versionCode + "_" + apkInfo.lastUpdateTime);
            }
        } catch (Exception e) {
            Log.e("JsViewCoreUpdater",
                    "Error: resetCoreTimeDataWhenApkUpdate check failed,", e);
        }
    }
}
