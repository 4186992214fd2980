/*
 * Carries the outcome of MiniAppParamsParser.parseUrl back to its caller: a code, the params built
 * and the leftover key-value pairs.
 */
package com.pelravo.js_view_app.parser;

import com.pelravo.js_view_app.bean.MiniAppParams;

import java.util.Collection;
import java.util.Map;

public interface ParserCallback {
    /**
     * @param code 1 when parsed (params may be null: nothing to load), 2 on error.
     * @param unknownPairs the pairs no params field took.
     */
    void callback(int code, MiniAppParams params, Collection<Map.Entry<String, Object>> unknownPairs);
}
