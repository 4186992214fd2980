/*
 * Handles jsvconfig URIs whose authority carries the real scheme. parseUrl rebuilds the target
 * address, collects the query and the encoded fragment, and records the full original URI as the
 * base URL. requestConfig then fetches the target asynchronously through JSViewHttpRequester. All
 * of that state, plus fallback false and this parser, goes to a ConfigResponseCallback.
 */
package com.pelravo.js_view_app.extension.parser;

import android.net.Uri;

import parsercallbacks.ConfigResponseCallback;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.MiniAppParamsParser;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.util.http.JSViewHttpRequester;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

public class JSVConfigParser implements MiniAppParamsParser {

    public JSVConfigParser() {}

    @Override
    public boolean sniff(Uri url, Object extendData) {
        // A prefix test on the whole string, so it is case-sensitive and also matches longer
        // schemes that start with jsvconfig.
        return (url != null) && url.toString().startsWith("jsvconfig");
    }

    /**
     * Resolves scheme-less urls against baseURI; absolute ones pass through unchanged.
     */
    public final String makeURL(URI baseURI, String url) throws URISyntaxException {
        URI resourceURI = new URI(url);
        if (resourceURI.getScheme() == null) {
            resourceURI = baseURI.resolve(resourceURI);
        }
        return resourceURI.toString();
    }

    public final void requestConfig(
            String url,
            MiniAppParams mMiniAppParams,
            HashMap<String, Object> queryMap,
            String originUriFragment,
            Object extendData,
            ParserCallback callback,
            boolean fallback) {
        JSViewHttpRequester.getText(
                url,
                new ConfigResponseCallback(
                        this,
                        url,
                        mMiniAppParams,
                        queryMap,
                        originUriFragment,
                        extendData,
                        callback,
                        fallback));
    }

    @Override
    public void parseUrl(Uri url, Object extendData, ParserCallback callback) {
        String requestUrl = url.getAuthority() + ":/" + url.getPath();
        HashMap<String, Object> queryMap = new HashMap<>();
        for (String key : url.getQueryParameterNames()) {
            queryMap.put(key, url.getQueryParameter(key));
        }
        String originUriFragment = url.getEncodedFragment();
        MiniAppParams miniAppParams = new MiniAppParams();
        miniAppParams.setBaseUrl(url.toString());
        requestConfig(
                requestUrl,
                miniAppParams,
                queryMap,
                originUriFragment,
                extendData,
                callback,
                false);
    }
}
