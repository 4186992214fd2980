/*
 * Keeps one process-wide reporter whose first creation also initialises the shared DataCollector;
 * both report methods then forward straight to that collector.
 */
package app.plugin;

import android.content.Context;
import android.os.Build;

import com.solvetra.data_collector_http.DataCollector;
import com.solvetra.pluginbase.PluginBaseInterface;

/**
 * Reports plugin start-up and errors as H5 events (type 1 of the data collector), with the device
 * ids the mini app's plugin interface gives.
 */
public final class H5StatReporter {
    /**
     * Created once and never cleared, so the collector is initialised only once per process.
     */
    private static H5StatReporter sInstance;

    private H5StatReporter() {
    }

    /**
     * synchronized, so two first callers cannot both create the instance and initialise the
     * collector twice. Only the first call's context and pluginBase are used; later arguments are
     * ignored.
     */
    public static synchronized H5StatReporter getInstance(Context context, PluginBaseInterface pluginBase) {
        if (sInstance == null) {
            sInstance = new H5StatReporter();
            // The application context is passed rather than the caller's, so the collector does
            // not hold an Activity. Device ids come from pluginBase and the model from
            // Build.MODEL.
            DataCollector.getInstance().init(context.getApplicationContext(), "h5plugin",
                    pluginBase.getWifiMac(), pluginBase.getEthMac(), Build.MODEL, pluginBase.getUUID());
        }
        return sInstance;
    }

    public void h5pluginStartup(String reporter, String version, String fromPage, String pluginId, String info) {
        // Arguments are passed through unchanged, with no checks here.
        DataCollector.getInstance().h5pluginStartup(reporter, version, fromPage, pluginId, info);
    }

    public void h5pluginError(String reporter, String version, String info) {
        DataCollector.getInstance().h5pluginError(reporter, version, info);
    }
}
