/*
 * Builds a fresh list with one AppInfo per installed package on each call, copying the package
 * name, version name and code, label and system flag from the PackageManager.
 */
package cn.braletor.terminalsdk.base.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the device, for the installed-apps report.
 */
public class AppInfoProvider {
    private final Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * Returns a raw List whose elements are all AppInfo. Nothing is cached, so each call queries
     * the PackageManager again.
     */
    public List getAllAppInfo() {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>();
        // Flags 0 asks for no extra package details, only the basic PackageInfo fields used below.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            AppInfo app = new AppInfo();
            app.setPackageName(info.packageName);
            app.setVersionName(info.versionName);
            app.setVersionCode(info.versionCode);
            // Without applicationInfo, appName stays null and systemApp false, but the package is
            // still listed.
            if (info.applicationInfo != null) {
                app.setAppName(String.valueOf(info.applicationInfo.loadLabel(pm)));
                // Tests only the FLAG_SYSTEM bit, so flags with that bit set give true whatever
                // other bits are set.
                app.setSystemApp((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
            }
            list.add(app);
        }
        return list;
    }

    /**
     * Plain data holder for one package; fields stay null, 0 or false until set.
     */
    public static class AppInfo {
        private String appName;
        private String packageName;
        private String versionName;
        private int versionCode;
        private boolean systemApp;

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public boolean isSystemApp() {
            return systemApp;
        }

        public void setSystemApp(boolean systemApp) {
            this.systemApp = systemApp;
        }
    }
}
