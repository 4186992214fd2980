/*
 * Runs one job per instance, picked by the mode it was built with. The owner is untyped, and each
 * case casts it to the class that case needs, so whoever builds the task must pair mode and owner
 * correctly or run throws ClassCastException. Modes 2 and 3 open blocking HTTP connections, so
 * they belong on a worker thread. Modes 7 and 8 only read a JSViewItem's flags and call its
 * onLoadSuccess, and a mode with no case does nothing.
 */
package androidx.core.app;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelravo.js_view_app.util.BiLog;
import com.pelravo.js_view_app.util.JSViewSDKInfo;
import com.pelravo.js_view_app.util.SystemInfoManager;
import com.pelravo.js_view_app.view.JSViewItem;
import com.solvetra.data_collector_http.LogBuilder;
import com.solvetra.jsview.common_tools.DebugLog;

import io.sentry.android.core.SentryLogcatAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.jsview.callbacks.AppConfigRunnable;
import app.jsview.callbacks.JSViewItemPageListener;

/**
 * A task whose mode says what it runs. Mode 2: send a LogBuilder's event, a GET of its url.
 * Mode 3: send a DebugLog track request (GET of its URL). Mode 5: the app's start-up BI event
 * (BiLog.StartUpLog runs it on its worker), with the app version and the CPU serial. Main-thread
 * follow-ups of a JSViewItem load: mode 7, the page reported loaded; mode 8, the app config
 * arrived (cores from 811136 report success only with app info). A warming-up item reports its
 * success once attached to a window instead.
 */
public final class f implements Runnable {
    /**
     * Chooses the case in run and is fixed at construction, so one instance always runs the same
     * job.
     */
    public final int mode;
    /**
     * The object the chosen case works on: a LogBuilder, DebugLog, Context, JSViewItemPageListener
     * or AppConfigRunnable, depending on mode.
     */
    public final Object owner;

    public f(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 2: {
                LogBuilder builder = (LogBuilder) this.owner;
                HttpURLConnection connection = null;
                try {
                    // openConnection does not contact the server yet; the request goes out when
                    // getResponseCode is called below, as a GET since no method is set.
                    connection = (HttpURLConnection) new URL(builder.mBaseUrl).openConnection();
                    // Only the status code is read and logged, never the body. Any failure,
                    // including a malformed mBaseUrl, lands in the catch and is logged instead of
                    // thrown.
                    Log.d("LogBuilder", "send log, code " + connection.getResponseCode());
                } catch (Exception e) {
                    SentryLogcatAdapter.e("LogBuilder", "send log failed", e);
                } finally {
                    // connection stays null when the URL or openConnection fails, so disconnect
                    // runs only for a connection that was actually opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                break;
            }
            case 3: {
                DebugLog log = (DebugLog) this.owner;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(log.get()).openConnection();
                    // Both limits are 10 * 1000 = 10000 ms, so a server that does not answer makes
                    // getResponseCode throw after about ten seconds instead of holding this
                    // thread.
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    Log.d("DebugLog", "track status=" + conn.getResponseCode());
                } catch (Exception e) {
                    // A failure is only logged; the track request is not retried.
                    Log.e("DebugLog", "Error: track failed", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                break;
            }
            case 5: {
                Context context = (Context) this.owner;
                // appendQueryParameter percent-encodes each value, so the JSON placed in info
                // below can travel inside the URL.
                Uri.Builder builder = Uri.parse("https://analytics.example/logstores/ott_event/track").buildUpon();
                builder.appendQueryParameter("APIVersion", "0.6.0");
                builder.appendQueryParameter("uuid", SystemInfoManager.getSeldaNixUUID(context));
                builder.appendQueryParameter("event", "h5center_startup");
                builder.appendQueryParameter("reporter", "h5center");
                // Concatenating with "" turns the int version code into its decimal text, e.g. 120
                // becomes "120".
                builder.appendQueryParameter("bi_version", "" + BiLog.GetH5CenterVersionCode(context));
                // version, cpu_serial and mch_id go into one JSON object sent as the single info
                // parameter rather than as separate query keys.
                Map<String, String> map = new HashMap<>();
                map.put("version", BiLog.GetH5CenterVersion(context));
                map.put("cpu_serial", BiLog.GetCPUSerial());
                map.put("mch_id", "" + JSViewSDKInfo.getInstance().getMarketCode());
                builder.appendQueryParameter("info", new JSONObject(map).toString());
                // The finished URL string is handed to BiLog.send, which does the sending.
                BiLog.send(builder.build().toString());
                break;
            }
            case 7: {
                JSViewItem item = ((JSViewItemPageListener) this.owner).item;
                // A warm-up item skips the report here, because its success is reported when it is
                // attached to a window.
                if (!item.mIsWarmUp) {
                    item.onLoadSuccess();
                }
                break;
            }
            case 8: {
                JSViewItem item = ((AppConfigRunnable) this.owner).item;
                // Success needs both a loaded page and a non-warm-up item, so config that arrives
                // before the page has loaded reports nothing from this task.
                if (item.mLoaded && !item.mIsWarmUp) {
                    item.onLoadSuccess();
                }
                break;
            }
            default:
                break;
        }
    }
}
