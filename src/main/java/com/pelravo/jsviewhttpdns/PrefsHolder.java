/*
 * Holds one mutable SharedPreferences reference, null until some caller assigns it.
 */
package com.pelravo.jsviewhttpdns;

import android.content.SharedPreferences;

public final class PrefsHolder {
    public SharedPreferences prefs = null;
}
