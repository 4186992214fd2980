/*
 * Runs an idle cleanup for a PluginManager on whichever thread executes it: it sleeps delayMs when
 * that is positive, then calls cleanupUnusedPlugins. The finally block clears the manager's
 * mCleanupScheduled flag whether cleanup finishes, throws or is interrupted, so a later cleanup
 * can be scheduled again.
 */
package app.plugin;

import android.util.Log;
import io.sentry.android.core.SentryLogcatAdapter;

public final class IdleCleanupRunnable implements Runnable {
    public final PluginManager pluginManager;
    public final long delayMs;

    public IdleCleanupRunnable(PluginManager pluginManager, long delayMs) {
        this.pluginManager = pluginManager;
        this.delayMs = delayMs;
    }

    public final void run() {
        PluginManager pluginManager = this.pluginManager;
        long delayMs = this.delayMs;
        try {
            // A delay of 0 or less starts cleanup at once.
            if (delayMs > 0) {
                Log.d("PluginManager", "::scheduleIdlePluginCleanup waiting, delayMs=" + delayMs);
                Thread.sleep(delayMs);
            }
            Log.d("PluginManager", "::scheduleIdlePluginCleanup start cleanup");
            PluginManager.cleanupUnusedPlugins(pluginManager);
        } catch (InterruptedException e) {
            // Restores the interrupt status that sleep cleared; cleanup is skipped on this path.
            Thread.currentThread().interrupt();
            SentryLogcatAdapter.w("PluginManager", "::scheduleIdlePluginCleanup interrupted");
        } finally {
            pluginManager.mCleanupScheduled.set(false);
        }
    }
}
