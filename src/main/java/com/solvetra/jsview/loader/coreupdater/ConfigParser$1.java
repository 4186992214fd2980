/*
 * Captures the HashMap of String to VersionEntry type for Gson.
 */
package com.solvetra.jsview.loader.coreupdater;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class ConfigParser$1 extends TypeToken<HashMap<String, VersionEntry>> {
    public ConfigParser$1() {
    }
}
