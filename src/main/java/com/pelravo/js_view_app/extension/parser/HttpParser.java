/*
 * Turns URIs whose string starts with http or file into MiniAppParams: the URL is stored, its
 * parameters are collected, entries from Map extra data are appended, and all of it goes to the
 * callback.
 */
package com.pelravo.js_view_app.extension.parser;

import android.net.Uri;

import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.parser.MiniAppParamsParser;
import com.pelravo.js_view_app.parser.ParserCallback;
import com.pelravo.js_view_app.util.Common;

import java.util.Collection;
import java.util.Map;

public class HttpParser implements MiniAppParamsParser {

    @Override
    public boolean sniff(Uri uri, Object extendData) {
        // This is a prefix check on the whole string, so https URIs also match, and a null URI
        // gives false.
        return (uri != null) && (uri.toString().startsWith("http") || uri.toString().startsWith("file"));
    }

    @Override
    public void parseUrl(Uri url, Object extendData, ParserCallback callback) {
        MiniAppParams miniAppParams = new MiniAppParams();
        miniAppParams.setUrl(url.toString());
        Collection<Map.Entry<String, Object>> params = Common.getLoadUrlAndParamsInner(miniAppParams, null, null);
        // If extendData is null or not a Map, only the URL's own parameters are passed on.
        if (extendData instanceof Map) {
            Collection params1 = MiniAppParams.parsePairs(miniAppParams, ((Map) extendData).entrySet());
            params.addAll(params1);
        }
        callback.callback(1, miniAppParams, params);
    }
}
