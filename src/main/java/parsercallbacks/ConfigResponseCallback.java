/*
 * Turns a jsvconfig answer into launch params for a mini app. onResponse either reports status 1
 * with the filled params and the unhandled pairs, or takes handleError, which reports status 2.
 * onFail retries once with fallback set and then takes handleError. miniAppParams is filled in
 * place, so the object the callback gets is the one that was passed in.
 */
package parsercallbacks;

import android.net.Uri;
import android.text.TextUtils;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.extension.parser.JSVConfigParser;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Answer of a jsvconfig request: the config JSON gives the params, its relative addresses are
 * resolved against the config's URL, and the jsvconfig URL's own query and fragment go onto the
 * mini app's URL. A failed request is tried once more before the parse fails.
 */
public final class ConfigResponseCallback implements JSViewHttpRequester.HttpResponseCallback<String> {
    public final JSVConfigParser parser;
    public final String url;
    public final MiniAppParams miniAppParams;
    public final HashMap<String, Object> queryMap;
    public final String originUriFragment;
    public final Object extendData;
    public final ParserCallback callback;
    /**
     * Same retry rule as the app-id callback: false on the first request, true on its single
     * retry.
     */
    public final boolean fallback;

    public ConfigResponseCallback(JSVConfigParser parser, String url, MiniAppParams miniAppParams,
                                  HashMap<String, Object> queryMap, String originUriFragment, Object extendData,
                                  ParserCallback callback, boolean fallback) {
        this.parser = parser;
        this.url = url;
        this.miniAppParams = miniAppParams;
        this.queryMap = queryMap;
        this.originUriFragment = originUriFragment;
        this.extendData = extendData;
        this.callback = callback;
        this.fallback = fallback;
    }

    @Override
    public void onResponse(String resp) {
        JSONObject config = Common.parseObject(resp);
        // A body that Common.parseObject cannot read as a JSON object takes the error path.
        if (config == null) {
            SentryLogcatAdapter.e("JSVConfigParser", "config is not json: " + url);
            handleError();
            return;
        }
        // Same object as miniAppParams, so every change here is also seen by handleError.
        MiniAppParams params = miniAppParams;
        // The entries parseJsvConfig did not handle, copied into an ArrayList so more can be
        // added.
        ArrayList<Map.Entry<String, Object>> unknown = new ArrayList<>(MiniAppParams.parseJsvConfig(params, config));
        // Without a url there is nothing to start, so this is an error even when the JSON is
        // valid.
        if (TextUtils.isEmpty(params.getUrl())) {
            SentryLogcatAdapter.e("JSVConfigParser", "config has no url: " + url);
            handleError();
            return;
        }
        try {
            // The config request's own URL is the base for every address; a URL that URI cannot
            // parse takes the error path.
            URI base = new URI(url);
            params.setUrl(parser.makeURL(base, params.getUrl()));
            // Optional addresses are resolved only when present, and empty ones stay as they are.
            if (!TextUtils.isEmpty(params.getEngineUrl())) {
                params.setEngineUrl(parser.makeURL(base, params.getEngineUrl()));
            }
            if (!TextUtils.isEmpty(params.getStartupImage())) {
                params.setStartupImage(parser.makeURL(base, params.getStartupImage()));
            }
            if (!TextUtils.isEmpty(params.getStartupVideo())) {
                params.setStartupVideo(parser.makeURL(base, params.getStartupVideo()));
            }
        } catch (URISyntaxException e) {
            SentryLogcatAdapter.w("JSVConfigParser", "bad url in config: " + url, e);
            handleError();
            return;
        }

        Uri.Builder builder = Uri.parse(params.getUrl()).buildUpon();
        // Each pair parsePairs returns from the query map is appended as a query parameter and
        // also reported as unhandled. A ("lang","en") pair turns ".../index.html" into
        // ".../index.html?lang=en", and a null value is appended as "null".
        for (Map.Entry<String, Object> entry : MiniAppParams.parsePairs(params, queryMap.entrySet())) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            unknown.add(entry);
        }
        if (!TextUtils.isEmpty(originUriFragment)) {
            // Replaces any fragment the config url had; a null or empty fragment keeps it.
            builder.encodedFragment(originUriFragment);
        }
        params.setUrl(builder.build().toString());
        if (extendData instanceof Map) {
            // Extend data is used only when it is a Map. Its leftover pairs are reported as
            // unhandled but never added to the URL.
            unknown.addAll(MiniAppParams.parsePairs(params, ((Map) extendData).entrySet()));
        }
        // Status 1 carries the resolved params and all unhandled pairs.
        callback.callback(1, params, unknown);
    }

    @Override
    public void onFail(Exception e) {
        SentryLogcatAdapter.w("JSVConfigParser", "config request failed: " + url, e);
        if (!fallback) {
            parser.requestConfig(url, miniAppParams, queryMap, originUriFragment, extendData, callback, true);
        } else {
            handleError();
        }
    }

    private void handleError() {
        // The query and extend pairs are still applied to the params, and their returned lists are
        // ignored. Status 2 then carries the raw query entries, not the unhandled list.
        MiniAppParams.parsePairs(miniAppParams, queryMap.entrySet());
        if (extendData instanceof Map) {
            MiniAppParams.parsePairs(miniAppParams, ((Map) extendData).entrySet());
        }
        callback.callback(2, miniAppParams, queryMap.entrySet());
    }
}
