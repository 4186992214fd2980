/*
 * Two notifications, onProgress with the sizes downloaded so far and in total, and onAllFinished.
 */
package listener;

import java.util.ArrayList;

/**
 * Told by PluginManager's state handler how the plugin downloads go.
 */
public interface PluginStateListener {
    void onProgress(long downloadSize, long totalSize);

    /** Every plugin in the map has ended; finished holds those that ended in an error state. */
    void onAllFinished(ArrayList finished);
}
