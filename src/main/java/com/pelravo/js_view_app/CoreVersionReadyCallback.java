/*
 * Relays JsView core-loading events for one requested core version to the JSViewCoreManager that
 * owns it. On failure it first asks the manager to retry. If no retry starts, failure and ready
 * events follow the same path: clear the version's loading flag, notify public listeners (skipped
 * when quiet), then internal listeners, then complete queued CallbackHolder entries whose
 * resultText matches the reported core version. Progress events only go to the two listener lists.
 * Each list is snapshotted to an array under its own lock, so removals during the loop do not
 * disturb iteration.
 */
package com.pelravo.js_view_app;

import android.app.Application;
import android.util.Log;

import com.solvetra.jsview.JsView;

public final class CoreVersionReadyCallback extends JsView.JsViewReadyCallback {

    /**
     * Key for mCoreLoadingStatus and mLastCoreVersion. Listener calls instead pass the coreVersion
     * argument reported by the engine.
     */
    public final String version;
    /**
     * When true, mListeners receives nothing; internal listeners and queued callbacks are still
     * served.
     */
    public final boolean quiet;
    public final JSViewCoreManager manager;
    public final Application application;

    public CoreVersionReadyCallback(JSViewCoreManager manager, Application application, String version, boolean quiet) {
        super();
        this.manager = manager;
        this.version = version;
        this.quiet = quiet;
        this.application = application;
    }

    @Override
    public void onVersionFailed(String coreVersion, String s) {
        // A true result means another attempt is underway, so the loading flag stays set and no
        // one hears of this failure yet.
        if (manager.retry(application, coreVersion, this)) {
            return;
        }
        manager.mCoreLoadingStatus.put(version, false);

        if (!quiet) {
            synchronized (manager.mListeners) {
                Object[] obj = manager.mListeners.toArray();
                for (Object li : obj) {
                    ((JSViewCoreManager.CoreLoadingStateListener) li).onCoreFail(coreVersion, s);
                }
            }
        }

        synchronized (manager.mInternalListeners) {
            Object[] obj = manager.mInternalListeners.toArray();
            for (Object li : obj) {
                ((JSViewCoreManager.CoreLoadingStateListener) li).onCoreFail(coreVersion, s);
            }
        }

        synchronized (manager.mReadyToWorks) {
            Object[] obj = manager.mReadyToWorks.toArray();
            for (Object t : obj) {
                CallbackHolder holder = (CallbackHolder) t;
                // Only holders waiting for the reported version are removed and completed. Each
                // gets -1 and false exactly once, since it leaves the list before its callback
                // runs.
                if (holder.resultText.equals(coreVersion)) {
                    manager.mReadyToWorks.remove(holder);
                    holder.resultCallback.onResult(-1, false);
                }
            }
        }
    }

    @Override
    public void onDownloadProgress(
            String coreVersion,
            int current,
            int max,
            int speedKBPS,
            int stage,
            String version
    ) {

        if (!quiet) {
            synchronized (manager.mListeners) {
                Object[] obj = manager.mListeners.toArray();
                for (Object li : obj) {
                    ((JSViewCoreManager.CoreLoadingStateListener) li).onProgress(coreVersion, current, max, speedKBPS, stage, version);
                }
            }
        }

        synchronized (manager.mInternalListeners) {
            Object[] obj = manager.mInternalListeners.toArray();
            for (Object li : obj) {
                ((JSViewCoreManager.CoreLoadingStateListener) li).onProgress(coreVersion, current, max, speedKBPS, stage, version);
            }
        }
    }

    @Override
    public void onVersionReady(String coreVersion, int coreStatus, int downloadState) {
        Log.d("JSViewCoreManager", "onVersionReady:" + coreVersion + " coreStatus:" + coreStatus);

        // Only status 3 records the core as ready and stores this callback's version as the
        // latest. Any other status still clears the loading flag and completes waiters.
        if (coreStatus == 3) {
            manager.mReadyCoreList.add(coreVersion);
            manager.mLastCoreVersion = version;
        }

        manager.mCoreLoadingStatus.put(version, false);
        if (!quiet) {
            synchronized (manager.mListeners) {
                Object[] obj = manager.mListeners.toArray();
                for (Object li : obj) {
                    ((JSViewCoreManager.CoreLoadingStateListener) li).onCoreReady(coreVersion, coreStatus, downloadState);
                }
            }
        }

        synchronized (manager.mInternalListeners) {
            Object[] obj = manager.mInternalListeners.toArray();
            for (Object li : obj) {
                ((JSViewCoreManager.CoreLoadingStateListener) li).onCoreReady(coreVersion, coreStatus, downloadState);
            }
        }

        synchronized (manager.mReadyToWorks) {
            Object[] obj = manager.mReadyToWorks.toArray();
            for (Object t : obj) {
                CallbackHolder holder = (CallbackHolder) t;
                if (holder.resultText.equals(coreVersion)) {
                    manager.mReadyToWorks.remove(holder);
                    // Waiters get 0, and true only when downloadState is 1.
                    holder.resultCallback.onResult(0, downloadState == 1);
                }
            }
        }
    }
}
