/*
 * Holds two untyped lists, names and values, both empty at first, plus a Bundle of extras that
 * starts as null.
 */
package com.pelravo.js_view_app.util;

import android.os.Bundle;

import java.util.ArrayList;

public final class RequestParams {
    public final ArrayList names;
    public final ArrayList values;
    public Bundle extras;

    public RequestParams() {
        super();
        this.names = new ArrayList();
        this.values = new ArrayList();
        this.extras = null;
    }
}
