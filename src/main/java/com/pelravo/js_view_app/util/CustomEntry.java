/*
 * A mutable map entry whose key is fixed at construction and whose value starts null.
 */
package com.pelravo.js_view_app.util;

import java.util.Map;

public class CustomEntry implements Map.Entry<String, Object> {
    private String mKey;
    private Object mValue;

    public CustomEntry(String key) {
        mKey = key;
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public Object getValue() {
        return mValue;
    }

    @Override
    public Object setValue(Object value) {
        // Returns the previous value, which is null on the first call.
        Object oldValue = mValue;
        mValue = value;
        return oldValue;
    }
}
