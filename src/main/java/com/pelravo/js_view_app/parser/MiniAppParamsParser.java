/*
 * Parses mini app URIs: sniff decides whether to take one, and parseUrl reports its result through
 * a ParserCallback.
 */
package com.pelravo.js_view_app.parser;

import android.net.Uri;

public interface MiniAppParamsParser {
    boolean sniff(Uri uri, Object extendData);

    void parseUrl(Uri uri, Object extendData, ParserCallback callback);
}
