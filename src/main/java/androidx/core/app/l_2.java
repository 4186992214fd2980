/*
 * Runs one posted job chosen by mode, with two untyped operands a and b whose types depend on that
 * mode and are cast in each case. Mode 3 walks a plugin package's version directories and deletes
 * each one that no protection reason keeps. Mode 5 only hides a view, and mode 6 hands a view id
 * and parsed mini-app params to the item's controller. A mode without a case does nothing.
 */
package androidx.core.app;

import android.util.Log;
import android.view.View;

import app.plugin.PluginConstants;
import app.plugin.PluginManager;
import app.plugin.VersionMismatchFilter;

import java.io.File;

import model.PluginEntity;

import app.bridge.callback.WarmUpViewCallback;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.view.JSViewItem;

/**
 * One runnable class for several small posted jobs, chosen by mode. Mode 3: after a plugin version
 * is loaded, remove the package's other version directories unless a preload record or an active
 * request still needs them. Mode 5: hide the main page's
 * top bar (MainPageProxy posts it 3 s after the first BACK shows the bar). Mode 6: warm up the view
 * the runtime bridge's warmUpView asked for, once the StartUpHook allowed it.
 */
public final class l_2 implements Runnable {
    /**
     * Holds the PluginManager for mode 3 and the WarmUpViewCallback for mode 6.
     */
    public final Object a;
    /**
     * Holds the package name for mode 3, the view to hide for mode 5, and the MiniAppParams for
     * mode 6.
     */
    public final Object b;
    public final int mode;
    public final int arg;

    public l_2(Object a, Object b, int mode, int arg) {
        this.a = a;
        this.b = b;
        this.mode = mode;
        this.arg = arg;
    }

    @Override
    public void run() {
        switch (mode) {
            case 3: {
                PluginManager manager = (PluginManager) a;
                String packageName = (String) b;
                // The entity in the shared static pluginMap gives the version that stays. An
                // unknown package leaves the disk untouched.
                PluginEntity entity = (PluginEntity) PluginManager.pluginMap.get(packageName);
                if (entity == null) {
                    break;
                }
                // The package's directory is dataDir + the host app's package name + plugins_dir +
                // the plugin package name, and each child is named by a version code.
                File packageDir = new File(PluginConstants.dataDir + manager.context.getPackageName() + File.separator + "plugins_dir" + File.separator + packageName);
                // The filter gets the kept version, so only other versions come back. listFiles
                // returns null when the directory is missing or cannot be read, which ends the
                // job.
                File[] others = packageDir.listFiles(new VersionMismatchFilter(entity.versionCode));
                if (others == null) {
                    break;
                }
                for (File dir : others) {
                    // The directory name is read as the version code, e.g. a folder named 37
                    // becomes 37, so it can be checked against preload records and requests.
                    int versionCode = Integer.parseInt(dir.getName());
                    String reason = manager.getProtectionReason(versionCode, packageName);
                    // A non-null reason keeps that version and is logged; only versions with no
                    // reason are deleted.
                    if (reason != null) {
                        Log.d("PluginManager", "::deleteOtherVersions keep " + packageName + "/" + versionCode + ", reason=" + reason);
                        continue;
                    }
                    manager.deletePlugin(packageName, versionCode, dir);
                }
                break;
            }
            case 5:
                ((View) b).setVisibility(View.GONE);
                break;
            case 6: {
                WarmUpViewCallback cb = (WarmUpViewCallback) a;
                JSViewItem item = cb.bridge.mJsViewItem;
                // The bridge's item supplies both the controller and itself as the host of the
                // warm-up.
                item.getJsViewController().warmUpMiniApp(cb.viewId, (MiniAppParams) b, item);
                break;
            }
            default:
                break;
        }
    }
}
