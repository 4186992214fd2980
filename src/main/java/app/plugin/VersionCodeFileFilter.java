/*
 * Filters a directory listing down to entries whose trimmed name parses as an int version code
 * inside the bounds fixed at construction, logging each check under the PluginManager tag. The
 * pluginManager reference is only touched through getClass(), which throws if it is null.
 */
package app.plugin;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public final class VersionCodeFileFilter implements FileFilter {
    public final PluginManager pluginManager;
    public final int minVersionCode;
    public final int maxVersionCode;

    public VersionCodeFileFilter(PluginManager pluginManager, int minVersionCode, int maxVersionCode) {
        this.pluginManager = pluginManager;
        this.minVersionCode = minVersionCode;
        this.maxVersionCode = maxVersionCode;
    }

    public final boolean accept(File file) {
        // A name that is not an integer is not a version directory and is skipped.
        int versionCode;
        try {
            versionCode = Integer.parseInt(file.getName().trim());
        } catch (NumberFormatException e) {
            return false;
        }
        this.pluginManager.getClass();
        int minVersionCode = this.minVersionCode;
        int maxVersionCode = this.maxVersionCode;
        // An entry is accepted in three cases: both bounds positive with min <= version <= max;
        // only min positive with version >= min; only max positive with version <= max. When both
        // bounds are 0 or less, or min exceeds max, every name is rejected. Example: min 5 and max
        // 0 accepts 7 and rejects 4.
        Log.d("PluginManager", "::checkVersionCode versionCode = " + versionCode + ",minVersionCode = " + minVersionCode + ",maxVersionCode = " + maxVersionCode);
        // A bound that is not positive is treated as absent
        if ((minVersionCode <= 0 || maxVersionCode <= 0 || minVersionCode > maxVersionCode || versionCode < minVersionCode || versionCode > maxVersionCode) && ((minVersionCode <= 0 || maxVersionCode > 0 || versionCode < minVersionCode) && (minVersionCode > 0 || maxVersionCode <= 0 || versionCode > maxVersionCode))) {
            return false;
        }
        return true;
    }
}
