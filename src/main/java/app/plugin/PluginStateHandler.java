package app.plugin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * PluginManager's main-thread handler for plugin states: what 1, 2, 3 are download start,
 * progress and completion; 5 is loaded; negative values are the error states. It shows the
 * manager's progress view while plugins with a UI download and tells the listener.
 */
public final class PluginStateHandler extends Handler {
    public final PluginManager manager;

    public PluginStateHandler(PluginManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        PluginManager manager = this.manager;
        View view = manager.view;
        if (msg.what >= 1 && msg.what <= 3) {
            JSONObject progress = PluginManager.calcDownloadProgress(manager);
            if (view != null && !PluginManager.setNotDownloadState(manager)) {
                view.setVisibility(View.VISIBLE);
            }
            if (manager.mDownloadListener != null) {
                manager.mDownloadListener.onProgress(progress.optLong("downloadSize"), progress.optLong("totalSize"));
            }
            return;
        }
        if (PluginManager.setAllFinished(manager)) {
            ArrayList finished = PluginManager.getFinishedEntities();
            if (view != null && (PluginManager.hasUnfinishedEntities(manager, finished) || finished == null)) {
                view.setVisibility(View.GONE);
            }
            if (manager.mDownloadListener != null) {
                manager.mDownloadListener.onAllFinished(finished);
            }
            PluginManager.removeFinishedEntries(manager);
        }
    }
}
