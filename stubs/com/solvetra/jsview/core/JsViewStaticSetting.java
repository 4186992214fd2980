package com.solvetra.jsview.core;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the JS engine core's process-wide view settings: keeps the fonts the app adds
 * (the stand-in core draws no text).
 */
public final class JsViewStaticSetting {
    private static final Map<String, Typeface> sFonts = new HashMap<>();
    private static Typeface sEmojiFont = null;

    private JsViewStaticSetting() {
    }

    public static synchronized void addFont(String name, Typeface typeface) {
        sFonts.put(name, typeface);
    }

    public static synchronized void applyEmojiFont(Typeface typeface) {
        sEmojiFont = typeface;
    }
}
