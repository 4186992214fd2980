/*
 * Registers a factory, listed for ServiceLoader lookup through AutoService, that supplies an
 * IntentParser for the "intent" scheme.
 */
package com.pelravo.js_view_app.extension.parser;

import android.content.Context;

import com.google.auto.service.AutoService;
import com.pelravo.js_view_app.parser.MiniAppParamsParser;
import com.pelravo.js_view_app.parser.MiniAppParamsParserFactory;
import com.pelravo.js_view_app.parser.SupportSchemes;

@SupportSchemes("intent")
@AutoService(MiniAppParamsParserFactory.class)
public class IntentParserFactory implements MiniAppParamsParserFactory {
    @Override
    public MiniAppParamsParser create(Context context) {
        // Builds a new parser on every call and does not pass the context on to it.
        return new IntentParser();
    }
}
