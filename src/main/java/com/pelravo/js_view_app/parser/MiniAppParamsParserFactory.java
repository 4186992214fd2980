/*
 * Makes the MiniAppParamsParser that a factory offers, given the Context it should use.
 */
package com.pelravo.js_view_app.parser;

import android.content.Context;

/**
 * Found through ServiceLoader; the URI schemes a factory's parser handles are named by
 * {@link SupportSchemes} on the factory class.
 */
public interface MiniAppParamsParserFactory {
    MiniAppParamsParser create(Context context);
}
