/*
 * HashMap of GapStatus entries pre-filled with one entry each for the keys JsViewStartLog and
 * JsViewAuthority; callers may add or replace entries.
 */
package com.solvetra.jsview.common_tools;

import java.util.HashMap;

public final class TimeGapConfig extends HashMap<String, TimeGapControlBase.GapStatus> {
    public TimeGapConfig() {
        put("JsViewStartLog", new TimeGapControlBase.GapStatus(600000L, 1L));
        put("JsViewAuthority", new TimeGapControlBase.GapStatus(180000L, 1L));
    }
}
