/*
 * A chainable builder over one JSONObject that holds the data of an event.
 */
package com.solvetra.jsview;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data of an event sent to the mini app's JS (JsView.emitEvent).
 */
public class EventPack {
    /** How the core reads the data of emitEvent. */
    public static String sFormat = "json";

    private final JSONObject data = new JSONObject();

    /**
     * Failures such as a NaN or infinite number or a null key are only logged, and the key is left
     * out; Android's JSONObject also drops the key when the value is null.
     */
    public EventPack put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            Log.e("EventPack", "Error: put failed key=" + key, e);
        }
        return this;
    }

    public JSONObject toJsonObject() {
        // Returns the live object, not a copy, so later puts still show in it.
        return data;
    }
}
