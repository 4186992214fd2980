package com.solvetra.jsview.core;

import android.graphics.Typeface;

/**
 * Stand-in for the JS engine core's process-wide view settings: takes the fonts the app adds and
 * keeps none (the stand-in core draws no text).
 */
public final class JsViewStaticSetting {

    private JsViewStaticSetting() {
    }

    public static void addFont(String name, Typeface typeface) {
    }

    public static void applyEmojiFont(Typeface typeface) {
    }
}
