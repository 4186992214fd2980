/*
 * Shows a download progress indicator inside the given layout while a core is fetched, driven by
 * core loading callbacks. A start-load call records whether the core still needs downloading, and
 * only then do progress callbacks update the indicator. Ready and fail both hide it.
 */
package com.pelravo.js_view_app.view;

import android.content.res.Resources;
import android.util.Log;
import android.widget.FrameLayout;

import com.pelravo.js_view_app.JSViewCoreManager;
import com.pelravo.js_view_app.R;
import com.pelravo.js_view_app.util.DownloadCoreProgress;

public class DefaultCoreLoadProgress implements JSViewCoreManager.CoreLoadingStateListener {

    private static final String TAG = "DefaultCoreLoadProgress";
    private DownloadCoreProgress mDownloadCoreProgress = new DownloadCoreProgress();
    private boolean mCanShow;

    public DefaultCoreLoadProgress(FrameLayout rootParent) {
        // The title and the message are taken from the same string resource.
        int res = R.string.jsv_res_update;
        Resources resources = rootParent.getResources();
        String title = resources.getString(res);
        String message = rootParent.getResources().getString(res);
        mDownloadCoreProgress.config(title, message, rootParent);
    }

    @Override
    public void onCoreStartLoad(String name) {
        // Recomputed at each start load, so a core that is already on the device never shows the
        // indicator.
        mCanShow = !JSViewCoreManager.getInstance().isCoreDownloaded(mDownloadCoreProgress.getContext(), name);
    }

    @Override
    public void onCoreReady(String name, int majorVersion, int minorVersion) {
        mDownloadCoreProgress.hideProgress();
    }

    @Override
    public void onCoreFail(String name, String reason) {
        mDownloadCoreProgress.hideProgress();
    }

    @Override
    public void onProgress(String name, int major, int minor, int totalLength, int downloadedLength, String source) {
        // Callbacks with an unknown (zero) total length are ignored.
        if (totalLength > 0 && mCanShow) {
            Log.d(TAG, "core download percent:" + (downloadedLength * 100 / totalLength) + "%");
            float percent = 0;
            if (totalLength != 0) {
                percent = (float) downloadedLength / totalLength;
            }
            // Progress is spread across parts: for example, major 2, minor 1 and half downloaded
            // gives (1 + 0.5) / 3 = 0.5.
            percent = (minor + percent) / (major + 1);
            mDownloadCoreProgress.updateProgress(percent);
        }
    }

}
