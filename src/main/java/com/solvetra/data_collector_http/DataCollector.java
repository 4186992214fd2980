/*
 * Keeps one process-wide collector that maps each log type, COMMON or H5CENTER, to a base URL and
 * hands out a LogBuilder bound to that URL. setApi has to run for a type before getBuilder is
 * asked for it; otherwise the map gives null and LogBuilder.getBuilder returns null.
 */
package com.solvetra.data_collector_http;

import com.solvetra.data_collector_common.DataCollectorBase;
import com.solvetra.data_collector_common.LogBuilderBase;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.HashMap;
import java.util.Map;

public class DataCollector extends DataCollectorBase {

    public static final int COMMON = 0;
    public static final int H5CENTER = 1;

    private static final String TAG = "DataCollector";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DataCollector mDataCollector;

    /**
     * Static, so every instance sees the same URLs; setApi only ever stores keys COMMON and
     * H5CENTER.
     */
    private static final Map<Integer, String> URL_MAP = new HashMap<>();

    public static DataCollector getInstance() {
        if (mDataCollector == null) {
            mDataCollector = new DataCollector();
        }
        return mDataCollector;
    }

    @Override
    public void innerInit() {
        //do nothing
    }

    @Override
    public LogBuilderBase getBuilder(int type) {
        // A type never passed to setApi maps to null, and getBuilder then returns null, so callers
        // must check the result.
        return LogBuilder.getBuilder(URL_MAP.get(type));
    }

    public void setApi(int type, String url) {
        // A null or empty URL is ignored silently, so any earlier URL for the type stays.
        if (url == null || url.isEmpty()) {
            return;
        }
        if (type != COMMON && type != H5CENTER) {
            SentryLogcatAdapter.e(TAG, "set data collector url failed: undefined type " + type);
            return;
        }
        // A second call for the same type replaces the earlier URL.
        URL_MAP.put(type, url);
    }

}
