package com.pelravo.js_view_app.localization;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalizationManifest {
    public Serializable currentVersion;
    public final Serializable entries;
    public final Object appName;
    public long nextSeq;
    public int maxVersions;

    /** 限流用法：字段分别承载计数、上次时间、时间源、窗口时长与最大次数。 */
    public LocalizationManifest() {
        androidx.core.text.f timeSource = androidx.core.text.f.m;
        currentVersion = new AtomicInteger(0);
        entries = new AtomicLong(0L);
        appName = timeSource;
        nextSeq = 2000L;
        maxVersions = 3;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("appName", (String) appName);
        String version = (String) currentVersion;
        root.put("currentVersion", (version != null) ? version : "");
        root.put("maxVersions", maxVersions);
        root.put("nextSeq", nextSeq);
        JSONObject versionsObj = new JSONObject();
        for (Map.Entry<String, CacheEntry> e : ((Map<String, CacheEntry>) entries).entrySet()) {
            CacheEntry entry = e.getValue();
            JSONObject eo = new JSONObject();
            eo.put("version", entry.version);

            eo.put("core", (entry.core != null) ? entry.core : "");
            eo.put("bytes", entry.bytes);
            eo.put("seq", entry.seq);
            eo.put("ready", entry.ready);

            versionsObj.put(e.getKey(), eo);
        }
        root.put("entries", versionsObj);
        return root;
    }

    /**
     * Rebuilds a manifest, tolerating missing fields and skipping entries that are not objects.
     */
    public static LocalizationManifest fromJson(String appName, JSONObject root) {
        LocalizationManifest manifest = new LocalizationManifest(appName);
        String currentVersion = root.optString("currentVersion", "");
        manifest.currentVersion = currentVersion;
        // An empty currentVersion becomes null; toJson writes null back as "", so the round trip
        // holds.
        if (TextUtils.isEmpty(currentVersion)) {
            manifest.currentVersion = null;
        }
        manifest.maxVersions = root.optInt("maxVersions", 3);
        // A stored maxVersions below 1 falls back to 3.
        if (manifest.maxVersions < 1) {
            manifest.maxVersions = 3;
        }
        manifest.nextSeq = root.optLong("nextSeq", 1);
        JSONObject versionsObj = root.optJSONObject("entries");
        long seqMax = 0;
        if (versionsObj != null) {
            Iterator<String> keyIter = versionsObj.keys();
            while (keyIter.hasNext()) {
                String versionKey = keyIter.next();
                JSONObject eo = versionsObj.optJSONObject(versionKey);
                if (eo == null) {
                    continue;
                }
                CacheEntry entry = new CacheEntry();
                // The map key, not any stored "version" field, is the entry's version.
                entry.version = versionKey;

                entry.core = eo.optString("core", "");
                entry.bytes = eo.optLong("bytes", 0);
                entry.seq = eo.optLong("seq", 0);
                entry.ready = eo.optBoolean("ready", false);

                ((Map<String, CacheEntry>) manifest.entries).put(versionKey, entry);
                if (entry.seq > seqMax) {
                    seqMax = entry.seq;
                }
            }
        }
        // Keeps seq unique and increasing. For example, a stored nextSeq of 1 with entries up to
        // seq 7 becomes 8.
        if (manifest.nextSeq <= seqMax) {
            manifest.nextSeq = seqMax + 1;
        }
        return manifest;
    }

    public LocalizationManifest(String appName) {
        entries = new HashMap<String, CacheEntry>();
        this.appName = appName;
        maxVersions = 3;
        nextSeq = 1L;
    }

    // ── 请求限流 ────────────────────────────────────────────────────────────

    public boolean isRateLimited() {
        // Only valid on a manifest built with the no-argument constructor; the map-based form
        // fails the casts.
        long now = ((io.sentry.transport.f) appName).j();
        AtomicLong lastTime = (AtomicLong) entries;
        // Inside the window, calls count up. With max 3, the first two return false and the third
        // returns true and resets the count.
        if (lastTime.get() != 0L && lastTime.get() + nextSeq > now) {
            if (((AtomicInteger) currentVersion).incrementAndGet() < maxVersions) {
                return false;
            }
            ((AtomicInteger) currentVersion).set(0);
            return true;
        }
        ((AtomicInteger) currentVersion).set(0);
        lastTime.set(now);
        return false;
    }

    // ── 查询 ────────────────────────────────────────────────────────────────

    public CacheEntry getEntry(String version) {
        return ((Map<String, CacheEntry>) entries).get(version);
    }

    public int countReady() {
        int count = 0;
        for (CacheEntry entry : ((Map<String, CacheEntry>) entries).values()) {
            if (entry.ready) {
                count++;
            }
        }
        return count;
    }
}
