package app.plugin;

import android.util.Log;

import java.io.File;

import model.PluginEntity;

/**
 * After a plugin version is loaded, removes the package's other version directories unless a
 * preload record or an active request still needs them.
 */
public final class StaleVersionCleanup implements Runnable {
    public final PluginManager manager;
    public final String packageName;

    public StaleVersionCleanup(PluginManager manager, String packageName) {
        this.manager = manager;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        PluginEntity entity = (PluginEntity) PluginManager.pluginMap.get(packageName);
        if (entity == null) {
            return;
        }
        File packageDir = new File(PluginConstants.dataDir + manager.context.getPackageName() + File.separator + "plugins_dir" + File.separator + packageName);
        File[] others = packageDir.listFiles(new VersionMismatchFilter(entity.versionCode));
        if (others == null) {
            return;
        }
        for (File dir : others) {
            int versionCode = Integer.parseInt(dir.getName());
            String reason = manager.getProtectionReason(versionCode, packageName);
            if (reason != null) {
                Log.d("PluginManager", "::deleteOtherVersions keep " + packageName + "/" + versionCode + ", reason=" + reason);
                continue;
            }
            manager.deletePlugin(packageName, versionCode, dir);
        }
    }
}
