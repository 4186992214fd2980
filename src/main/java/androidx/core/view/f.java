/*
 * Handles messages for one of two receivers chosen by mode, casting target to match. For the
 * plugin manager, states 1 to 3 refresh the shown progress and return early. Every other state
 * checks whether all plugins are done and, if so, reports the finished list and clears it. For the
 * loader client, it unpacks the message Bundle and forwards events and async replies, ignoring
 * other what values.
 */
package androidx.core.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.solvetra.jsview.loader.client.LoaderClient;

import java.util.ArrayList;

import org.json.JSONObject;

import app.plugin.PluginManager;

/**
 * A Handler whose mode chooses the receiver. Mode 2: the LoaderClient's messenger; what 1 is an
 * event {name, params}, what 2 the reply of an async call {id, seq, data}. Mode 0 (made with a
 * Looper): PluginManager's main-thread handler for plugin states: what 1, 2, 3 are download start,
 * progress and completion; 5 is loaded; negative values are the error states. It shows the
 * manager's progress view while plugins with a UI download and tells the listener.
 */
public final class f extends Handler {
    public final int mode;
    public final Object target;

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the thread that
     * builds it, and that thread must have a Looper.
     */
    public f(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Mode is fixed to 0 here, so only this constructor leads to the plugin manager path, on the
     * given Looper.
     */
    public f(Object target, Looper looper) {
        super(looper);
        this.mode = 0;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.mode) {
            case 0: {
                PluginManager manager = (PluginManager) this.target;
                View view = manager.view;
                if (msg.what >= 1 && msg.what <= 3) {
                    // The progress JSON is computed from the manager on each download message;
                    // missing keys read as 0 through optLong.
                    JSONObject progress = PluginManager.calcDownloadProgress(manager);
                    // The view is shown only when setNotDownloadState returns false; when it
                    // returns true, the view keeps its current visibility.
                    if (view != null && !PluginManager.setNotDownloadState(manager)) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (manager.mDownloadListener != null) {
                        manager.mDownloadListener.onProgress(progress.optLong("downloadSize"), progress.optLong("totalSize"));
                    }
                    // Download states return here, so they never reach the all-finished check
                    // below.
                    return;
                }
                // Loaded, error and any other non-download state act only when setAllFinished
                // reports all plugins done; otherwise nothing changes.
                if (PluginManager.setAllFinished(manager)) {
                    ArrayList finished = PluginManager.getFinishedEntities();
                    if (view != null && (PluginManager.hasUnfinishedEntities(manager, finished) || finished == null)) {
                        view.setVisibility(View.GONE);
                    }
                    if (manager.mDownloadListener != null) {
                        manager.mDownloadListener.onAllFinished(finished);
                    }
                    // Runs after the view and the listener have been given the finished list.
                    PluginManager.removeFinishedEntries(manager);
                }
                break;
            }
            case 2: {
                LoaderClient client = (LoaderClient) this.target;
                Bundle data = msg.getData();
                // what 1 and 2 read different Bundle keys. A missing key gives null, or 0 for seq
                // through getInt.
                if (msg.what == 1) {
                    client.onEventFire(data.getString("name"), data.getBundle("params"));
                } else if (msg.what == 2) {
                    client.onAsyncReply(data.getInt("seq"), data.getString("id"), data.getBundle("data"));
                }
                break;
            }
            default:
                break;
        }
    }
}
