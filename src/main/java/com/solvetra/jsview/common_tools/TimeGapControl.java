/*
 * Registers the item set from TimeGapConfig once, under the group name "JsViewService", and
 * forwards ifOutGap to the base class. Its public string constants are available to callers as key
 * names.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;

import java.util.HashMap;

public class TimeGapControl extends TimeGapControlBase {
  static public final String JSVIEW_AUTHORITY = "JsViewAuthority";
  static public final String JSVIEW_START_LOG = "JsViewStartLog";

  static private final HashMap<String, GapStatus> sManagedItems = new TimeGapConfig();

  static public boolean ifOutGap(String key_name) {
    return TimeGapControlBase.ifOutGap(key_name);
  }
  static public void init(Context context) {
    if (!sInited) {
      TimeGapControlBase.init(context, "JsViewService", sManagedItems);
      sInited = true;
    }
  }

  private static boolean sInited = false;
}
