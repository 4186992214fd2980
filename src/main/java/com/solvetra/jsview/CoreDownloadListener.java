/*
 * Forwards core download progress from loader client events to the SyncCallback held by the owning
 * ServiceConnector. Only events named CoreDownload whose bundle has FormatRev 1 are forwarded, and
 * any other revision, including a bundle without the key (read as 0), is dropped. Missing step and
 * byte counts arrive as 0, and when the connector holds no listener only the Info text is logged.
 */
package com.solvetra.jsview;

import android.os.Bundle;
import android.util.Log;

import com.solvetra.jsview.loader.client.LoaderClient;

// Show download progress
public final class CoreDownloadListener implements LoaderClient.EventListener {
    public final ServiceConnector owner;

    public CoreDownloadListener(ServiceConnector postDownload) {
        this.owner = postDownload;
    }

    @Override
    public final void onEventFire(String name, Bundle bundle) {
        if("CoreDownload".equals(name)) {

            Log.d("SdkSync", "progress bundle=" + bundle);

            final int FormatRev = bundle.getInt("FormatRev", 0);

            if(FormatRev == 1) {
                CoreSyncer.SyncCallback listener = this.owner.listener;
                if(listener != null) {
                    listener.onProgress(bundle.getInt("StepMax", 0), bundle.getInt("StepNow", 0), bundle.getInt("DownTotal", 0), bundle.getInt("DownNow", 0), bundle.getString("Info", null));

                } else {
                    Log.e("SdkSync", "Error: SyncProgressListener not SET, current info=" + bundle.getString("Info", null));
                }
            }
        }
    }
}
