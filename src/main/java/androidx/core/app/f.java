package androidx.core.app;

import android.util.Log;

import com.solvetra.data_collector_http.LogBuilder;
import com.solvetra.jsview.common_tools.DebugLog;

import io.sentry.android.core.d;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A task whose mode says what it runs. Mode 2: send a LogBuilder's event, a GET of its url.
 * Mode 3: send a DebugLog track request (GET of its URL).
 */
public final class f implements Runnable {
    public final int mode;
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
                    connection = (HttpURLConnection) new URL(builder.mBaseUrl).openConnection();
                    Log.d("LogBuilder", "send log, code " + connection.getResponseCode());
                } catch (Exception e) {
                    d.d("LogBuilder", "send log failed", e);
                } finally {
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
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    Log.d("DebugLog", "track status=" + conn.getResponseCode());
                } catch (Exception e) {
                    Log.e("DebugLog", "Error: track failed", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                break;
            }
        }
    }
}
