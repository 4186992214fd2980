/*
 * putString buffers values until commit writes them to a private preferences file, and getString
 * reads the buffer first; the encrypted and shared arguments are ignored.
 */
package cn.braletor.terminalsdk.base.lib.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the device-id library's persistent store (a folder and file shared between apps):
 * here a preferences file of this app, named from the folder and the name. Values put are written
 * by commit().
 */
public class PersistentConfiguration {
    private final SharedPreferences prefs;
    private final Map<String, String> pending = new HashMap<>();

    public PersistentConfiguration(Context context, String folderName, String configName, boolean encrypted, boolean shared) {
        String fileName = (folderName + "_" + configName).replaceAll("[^A-Za-z0-9_]", "_");
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public synchronized void putString(String key, String value) {
        pending.put(key, value);
    }

    public synchronized boolean commit() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> e : pending.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        pending.clear();
        return editor.commit();
    }

    public synchronized String getString(String key) {
        return pending.containsKey(key) ? pending.get(key) : prefs.getString(key, "");
    }
}
