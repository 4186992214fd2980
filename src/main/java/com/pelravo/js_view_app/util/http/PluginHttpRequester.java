/*
 * Implements HintFactory by opening a connection through JSViewHttpRequester.getHttpConnection and
 * copying the request's method, when it is non-empty, and each header onto it. The connection is
 * then wrapped in an HttpResponse.
 */
package com.pelravo.js_view_app.util.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import request.HintFactory;
import request.HttpRequest2;
import request.HttpResponse;

public class PluginHttpRequester implements HintFactory
{
    @Override
    public HttpResponse doRequest(HttpRequest2 request) throws IOException
    {
        final HttpConnection httpConnection = JSViewHttpRequester.getHttpConnection(request.url);
        // A null or empty method leaves the connection's default method in place.
        if (!TextUtils.isEmpty(request.method))
        {
            httpConnection.setRequestMethod(request.method);
        }
        final HashMap headers = request.headers;
        for (String key : (Set<String>) headers.keySet())
        {
            // setRequestProperty replaces any earlier value for the same key.
            httpConnection.setRequestProperty(key, (String) headers.get(key));
        }
        return new HttpResponse(httpConnection);
    }
}
