/*
 * Mutable holder for a SharedPreferences reference, which stays null until a caller assigns it.
 */
package com.solvetra.jsview.common_tools;

import android.content.SharedPreferences;

public final class PrefsHolder {
    public SharedPreferences preferences;

    public PrefsHolder() {
        preferences = null;
    }
}
