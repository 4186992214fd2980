/*
 * Carries every argument of an app-id request so its answer can go back to AppIdParser. A response
 * goes to handleAppInfoResponse. The first failure sends the same request again with fallback set,
 * and a second failure goes to handleError.
 */
package parsercallbacks;

import android.net.Uri;

import com.pelravo.js_view_app.extension.parser.AppIdParser;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.util.HashMap;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Answer of the app-id discovery request. A failed request is tried once more before the parse
 * fails.
 */
public final class AppInfoResponseCallback implements JSViewHttpRequester.HttpResponseCallback<String> {
    public final AppIdParser parser;
    public final Uri originUri;
    public final Uri requestUri;
    public final HashMap<String, Object> queryMap;
    public final String originUriFragment;
    public final Object extendData;
    public final ParserCallback callback;
    public final String appId;
    /**
     * False on the first attempt and true on the retry, so a request is repeated at most once. For
     * example, the first onFail calls requestAppInfoInternal with true, then a second onFail sees
     * true and calls handleError.
     */
    public final boolean fallback;

    public AppInfoResponseCallback(AppIdParser parser, Uri originUri, Uri requestUri, HashMap<String, Object> queryMap,
                                   String originUriFragment, Object extendData, ParserCallback callback,
                                   String appId, boolean fallback) {
        this.parser = parser;
        this.originUri = originUri;
        this.requestUri = requestUri;
        this.queryMap = queryMap;
        this.originUriFragment = originUriFragment;
        this.extendData = extendData;
        this.callback = callback;
        this.appId = appId;
        this.fallback = fallback;
    }

    @Override
    public void onResponse(String resp) {
        // requestUri and fallback are not passed on; the answer is handled against the original
        // URI and query.
        parser.handleAppInfoResponse(resp, originUri, queryMap, originUriFragment, extendData, callback, appId);
    }

    @Override
    public void onFail(Exception e) {
        SentryLogcatAdapter.w("AppIdParser", "app info request failed: " + requestUri, e);
        if (!fallback) {
            // The retry uses the same requestUri, not another address.
            parser.requestAppInfoInternal(requestUri, originUri, queryMap, originUriFragment, extendData, callback,
                    appId, true);
        } else {
            // The error path gets the original URI, the extend data and the query map, but not the
            // exception.
            parser.handleError(callback, originUri, extendData, queryMap);
        }
    }
}
