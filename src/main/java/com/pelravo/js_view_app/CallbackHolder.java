/*
 * Mutable holder pairing a result string with a Common result callback.
 */
package com.pelravo.js_view_app;

import com.pelravo.js_view_app.util.Common;

public final class CallbackHolder {
    public String resultText;
    public Common.CommonResultCallback resultCallback;
}
