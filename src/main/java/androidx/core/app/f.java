package androidx.core.app;

import android.util.Log;

import com.solvetra.jsview.common_tools.DebugLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A Runnable whose mode chooses the job for the target object. Mode 3: send a DebugLog track
 * request (GET of its URL).
 */
public final class f implements Runnable {
    public final int mode;
    public final Object target;

    public f(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 3: {
                DebugLog log = (DebugLog) this.target;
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
            default:
                break;
        }
    }
}
