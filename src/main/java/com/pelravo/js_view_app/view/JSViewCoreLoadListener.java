/*
 * Reacts to core-loading callbacks for one JSViewItem that is waiting for a specific core. Each
 * callback ignores any core other than the item's pending version, and copies and clears the
 * pending wait before acting, so a repeated callback for the same core finds nothing to do.
 * Readiness in mode 3 posts the saved task to the item's main handler. A failure either installs a
 * reload task and reports ERROR_CODE_CORE_LOAD_FAIL, or retries through the MiniApp's backup list.
 */
package com.pelravo.js_view_app.view;

import android.util.Log;

import com.solvetra.jsview.loader.client.TaskDispatcher;
import com.solvetra.jsview.loader.core.BridgeCallback;
import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.MiniAppObserver;
import com.pelravo.js_view_app.bean.MiniAppParams;

import java.util.List;

/**
 * {@link JSViewCoreManager.CoreLoadingStateListener} for JSViewItem: runs the pending task once
 * the awaited core is ready, otherwise reports the failure or retries with the backup list.
 */
public final class JSViewCoreLoadListener implements JSViewCoreManager.CoreLoadingStateListener {
    public final JSViewItem item;

    public JSViewCoreLoadListener(JSViewItem item) {
        this.item = item;
    }

    @Override
    public void onCoreStartLoad(String core) {

    }

    @Override
    public void onCoreReady(String core, int mode, int state) {
        JSViewItem item = this.item;
        if (item.mPendingCoreVersion != null && item.mPendingCoreVersion.equals(core)) {
            // The pending fields are read before clearPendingCoreWait resets them, so the runnable
            // and MiniApp stay usable below.
            Runnable pendingRunnable = item.mPendingCoreRunnable;
            MiniApp miniApp = item.mPendingMiniAppForFail;
            item.clearPendingCoreWait();
            // Only mode 3 runs the pending task. Any other mode with state 1 and a pending MiniApp
            // reports code -4, and every other combination just drops the wait.
            if (mode == 3) {
                if (pendingRunnable != null) {
                    item.mMainHandler.post(pendingRunnable);
                }
            } else if (state == 1 && miniApp != null) {
                if (item.mJsViewItemStateListener != null)
                    item.mJsViewItemStateListener.onLoadFail(item, -4);
            }
        }
    }

    @Override
    public void onProgress(String core, int arg1, int arg2, int arg3, int arg4, String core2) {

    }

    @Override
    public void onCoreFail(String core, String msg) {
        JSViewItem item = this.item;
        if (item.mPendingCoreVersion == null || !item.mPendingCoreVersion.equals(core)) return;
        MiniApp miniApp = item.mPendingMiniAppForFail;
        MiniAppParams backupParams = item.mPendingBackupParamsForReload;
        item.clearPendingCoreWait();
        // Without a pending MiniApp nothing is reported and mLoadState keeps its value, because
        // the reset at the end is not reached.
        if (miniApp == null) return;
        // Pending backup params take precedence and fail at once with a reload task built from
        // them. The reload task goes on the pending MiniApp, while the FAIL state goes on
        // item.mMiniApp.
        if (backupParams != null) {
            miniApp.setReloadAble(new TaskDispatcher(this, backupParams, 1));
            item.mMiniApp.setState(MiniApp.STATE_FAIL);
            if (item.mJsViewItemStateListener != null)
                item.mJsViewItemStateListener.onLoadFail(item, MiniAppObserver.ERROR_CODE_CORE_LOAD_FAIL);
        } else {
            List list = miniApp.getParams().getBackupList();
            // A non-empty backup list leads to a retry on the main handler and no failure report;
            // only an empty or missing list ends in FAIL.
            if (list != null && !list.isEmpty()) {
                Log.d("JSViewItem", "onCoreFail: try backup list, size=" + list.size());
                item.mMainHandler.post(new app.plugin.TaskDispatcher(this, list, 16));
            } else {
                miniApp.setReloadAble(new BridgeCallback(2, this));
                item.mMiniApp.setState(MiniApp.STATE_FAIL);
                if (item.mJsViewItemStateListener != null)
                    item.mJsViewItemStateListener.onLoadFail(item, MiniAppObserver.ERROR_CODE_CORE_LOAD_FAIL);
            }
        }
        // Reached on every branch once a MiniApp was pending, including the backup-list retry.
        item.mLoadState = 0;
    }
}
