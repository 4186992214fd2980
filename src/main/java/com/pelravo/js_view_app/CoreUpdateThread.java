/*
 * Background thread that prepares a core load. On first use it loads the update URL and backup
 * URLs from JSViewApp config into the manager, then runs prePareDns off the main thread. It then
 * posts a CoreStartTask to the main looper to make the actual SDK request.
 */
package com.pelravo.js_view_app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public final class CoreUpdateThread extends Thread {
    public final JSViewCoreManager coreManager;
    public final Application application;
    public final String version;
    public final boolean forceUpdate;

    public CoreUpdateThread(final JSViewCoreManager manager, final Application application, final String version, final boolean forceUpdate) {
        this.coreManager = manager;
        this.application = application;
        this.version = version;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void run() {
        // A null mCoreUpdateUrl means config has not been loaded yet. Once it is set, later runs
        // keep the current URL and backup index instead of resetting to 0.
        if (this.coreManager.mCoreUpdateUrl == null) {
            final JSViewCoreManager jSViewCoreManager = this.coreManager;
            jSViewCoreManager.mCoreUpdateUrl = (String) JSViewApp.getInstance().getConfig("coreUpdateUrl");
            final JSViewCoreManager jSViewCoreManager2 = this.coreManager;
            jSViewCoreManager2.mBackupUrls = (String[]) JSViewApp.getInstance().getConfig("backupCoreUpdateUrl");
            final JSViewCoreManager jSViewCoreManager3 = this.coreManager;
            jSViewCoreManager3.mCurrentBackupIndex = 0;
        }
        this.coreManager.prePareDns(this.application, this.version, this.coreManager.mCoreUpdateUrl);
        // The listener notifications and the SDK request run on the main thread; only the config
        // and DNS work happen on this thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new CoreStartTask(this, this.version, this.application, forceUpdate));
    }
}
