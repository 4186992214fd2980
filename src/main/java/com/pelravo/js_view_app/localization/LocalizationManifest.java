/*
 * In-memory form of a per-app cache manifest that round-trips through JSON. It maps version
 * strings to CacheEntry records and tracks the current version, a cap on retained versions, and
 * the sequence number for the next entry. fromJson repairs missing or inconsistent values on load,
 * and toJson writes the values back under the keys that fromJson reads.
 */
package com.pelravo.js_view_app.localization;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalizationManifest {
    public String currentVersion;
    public final Map<String, CacheEntry> versions;
    public final String appName;
    public long nextSeq;
    public int maxVersions;

    public JSONObject toJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("appName", appName);
        String version = currentVersion;
        // A null current version is stored as an empty string, which fromJson turns back into
        // null.
        root.put("currentVersion", (version != null) ? version : "");
        root.put("maxVersions", maxVersions);
        root.put("nextSeq", nextSeq);
        JSONObject versionsObj = new JSONObject();
        for (Map.Entry<String, CacheEntry> e : versions.entrySet()) {
            CacheEntry entry = e.getValue();
            JSONObject eo = new JSONObject();
            eo.put("version", entry.version);

            // A null core is written as an empty string, and fromJson reads it back as the empty
            // string, not as null.
            eo.put("core", (entry.core != null) ? entry.core : "");
            eo.put("bytes", entry.bytes);
            eo.put("seq", entry.seq);
            eo.put("ready", entry.ready);

            // The map key names the JSON member, not entry.version, and fromJson takes the version
            // from this key.
            versionsObj.put(e.getKey(), eo);
        }
        root.put("entries", versionsObj);
        return root;
    }

    public static LocalizationManifest fromJson(String appName, JSONObject root) {
        LocalizationManifest manifest = new LocalizationManifest(appName);
        String currentVersion = root.optString("currentVersion", "");
        manifest.currentVersion = currentVersion;
        if (TextUtils.isEmpty(currentVersion)) {
            manifest.currentVersion = null;
        }
        // A missing or non-positive cap falls back to 3; for example, maxVersions 0 loads as 3.
        manifest.maxVersions = root.optInt("maxVersions", 3);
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
                // Members that are not objects are skipped instead of failing the load.
                if (eo == null) {
                    continue;
                }
                CacheEntry entry = new CacheEntry();
                entry.version = versionKey;

                entry.core = eo.optString("core", "");
                entry.bytes = eo.optLong("bytes", 0);
                entry.seq = eo.optLong("seq", 0);
                entry.ready = eo.optBoolean("ready", false);

                manifest.versions.put(versionKey, entry);
                if (entry.seq > seqMax) {
                    seqMax = entry.seq;
                }
            }
        }
        // Keeps nextSeq above every stored seq: with nextSeq 2 and entries at seq 5 and 3, seqMax
        // is 5, so nextSeq becomes 6.
        if (manifest.nextSeq <= seqMax) {
            manifest.nextSeq = seqMax + 1;
        }
        return manifest;
    }

    public LocalizationManifest(String appName) {
        versions = new HashMap<String, CacheEntry>();
        this.appName = appName;
        maxVersions = 3;
        nextSeq = 1L;
    }

    // ── 查询 ────────────────────────────────────────────────────────────────

    public CacheEntry getEntry(String version) {
        return versions.get(version);
    }

    /**
     * Counts entries whose ready flag is set; returns 0 for an empty map.
     */
    public int countReady() {
        int count = 0;
        for (CacheEntry entry : versions.values()) {
            if (entry.ready) {
                count++;
            }
        }
        return count;
    }
}
