/*
 * Marks the entity as loaded from disk with the stored version, notifies the page once, then loads
 * the plugin's dex files through the manager. The notification goes either as an event or as a JS
 * function call, never both, and nothing in it can stop the load that follows.
 */
package app.plugin;

import android.util.Log;

import model.PluginEntity;

import org.json.JSONObject;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Loads a plugin version that is already installed (the result of
 * PluginManager.checkLocalPlugin) on a pool thread, after telling the page that loading started.
 */
public final class LocalPluginLoadTask implements Runnable {
    public final PluginManager manager;
    /**
     * The stored record for the installed version; its key_versionCode, key_dex, key_odex and
     * key_lib entries are read.
     */
    public final JSONObject local;
    public final String packageName;
    public final PluginEntity entity;
    public final String eventName;
    public final String jsCallback;
    public final int mode;

    public LocalPluginLoadTask(PluginManager manager, JSONObject local, String packageName, PluginEntity entity, String eventName, String jsCallback, int mode) {
        this.manager = manager;
        this.local = local;
        this.packageName = packageName;
        this.entity = entity;
        this.eventName = eventName;
        this.jsCallback = jsCallback;
        this.mode = mode;
    }

    @Override
    public void run() {
        PluginEntity entity = this.entity;
        try {
            // A missing key or non-numeric text throws into the catch below. That skips the
            // notification and leaves versionCode as it was, but the dex load still runs.
            entity.versionCode = Integer.parseInt(local.getString("key_versionCode"));
            entity.firstLoad = false;
            // A named event wins; the JS callback is used only when there is no event name.
            if (eventName != null && !eventName.isEmpty()) {
                JSONObject obj = new JSONObject();
                obj.put("status", 1);
                obj.put("code", 2);
                manager.pluginBridgeCallback.emitEvent(eventName, obj.toString());
            } else if (jsCallback != null && !"".equals(jsCallback)) {
                JSONObject obj = new JSONObject();
                // Always false here, since firstLoad was cleared just above.
                obj.put("first_load", entity.firstLoad);
                manager.pluginBridgeCallback.evaluateJsFunction(jsCallback, obj.toString());
            }
        } catch (Exception e) {
            // Any failure in parsing or notifying is only logged, so it never stops the dex load
            // below.
            SentryLogcatAdapter.e("PluginManager", "callback " + jsCallback + " error.", e);
        }
        Log.d("PluginManager", "load local plugin " + packageName + " " + entity.versionCode);
        // optString gives "" for a missing dex or odex path, while a missing key_lib gives null.
        manager.loadDexClass(packageName, local.optString("key_dex"), local.optString("key_odex"), local.optString("key_lib", null));
    }
}
