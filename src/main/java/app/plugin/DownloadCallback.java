/*
 * Receives PluginManager's finished or failed download for one package and passes it to the
 * request that PluginBridge cached under that package name. Preload requests only emit a status-5
 * event carrying the code, then leave cachedPreEntities. Load requests go through
 * PluginBridge.dexClassLoaderCallback, which either initializes the plugin or reports the error.
 */
package app.plugin;

import dalvik.system.DexClassLoader;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import model.PluginEntity;
import io.sentry.android.core.SentryLogcatAdapter;

public final class DownloadCallback {

    public final PluginBridge bridge;

    public DownloadCallback(PluginBridge pluginBridge) {
        this.bridge = pluginBridge;
    }

    // preLoad is true for requests that came from PreLoadPlugin
    public final void onError(String packageName, boolean preLoad, int code) {
        PluginBridge pluginBridge = this.bridge;
        if (preLoad) {
            // If no preload entity is cached for the package, the result is dropped without any
            // event, but the remove below still runs.
            PluginEntity pluginEntity = (PluginEntity) pluginBridge.cachedPreEntities.get(packageName);
            if (pluginEntity != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 5);
                    json.put("code", code);
                    pluginBridge.pluginBase.emitEvent(pluginEntity.eventName, json.toString());
                } catch (JSONException e) {
                    SentryLogcatAdapter.e("PluginBridge", "emitEvent error.", e);
                }
            }
            pluginBridge.cachedPreEntities.remove(packageName);
            return;
        }
        // The entity may be null here; dexClassLoaderCallback returns at once in that case. Status
        // 0 sends the failure path, which uses code as the error code.
        PluginBridge.dexClassLoaderCallback(pluginBridge, (PluginEntity) pluginBridge.cachedEntities.get(packageName), 0, code);
        pluginBridge.cachedEntities.remove(packageName);
    }

    public final void onSuccess(String packageName, boolean preLoad, DexClassLoader dexClassLoader) {
        PluginBridge pluginBridge = this.bridge;
        if (preLoad) {
            PluginEntity preEntity = (PluginEntity) pluginBridge.cachedPreEntities.get(packageName);
            if (preEntity != null) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("status", 5);
                    json.put("code", 0);
                    pluginBridge.pluginBase.emitEvent(preEntity.eventName, json.toString());
                } catch (JSONException e) {
                    SentryLogcatAdapter.e("PluginBridge", "emitEvent error.", e);
                }
            }
            pluginBridge.cachedPreEntities.remove(packageName);
            return;
        }
        ConcurrentHashMap entities = pluginBridge.cachedEntities;
        PluginEntity pluginEntity = (PluginEntity) entities.get(packageName);
        // When no request is cached, the entity is taken from PluginManager.getEntity and cached,
        // so a success still reaches a listener.
        if (pluginEntity == null) {
            pluginEntity = PluginManager.getEntity(packageName, false);
            if (pluginEntity != null) {
                entities.put(packageName, pluginEntity);
            }
        }
        // dexClassLoaderCallback returns false only when it has started a new download. The cached
        // entry must then stay, so that the next onSuccess for this package finds it.
        boolean done = true;
        if (pluginEntity != null) {
            pluginEntity.classLoader = dexClassLoader;
            done = PluginBridge.dexClassLoaderCallback(pluginBridge, pluginEntity, 1, 5);
        } else {
            SentryLogcatAdapter.e("PluginBridge", "::onSuccess no entity for initPlugin, packageName=" + packageName);
        }
        if (done) {
            pluginBridge.cachedEntities.remove(packageName);
        }
    }
}
