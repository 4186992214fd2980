/*
 * Applies control commands delivered in a Bundle and selected by its "id" string. Their effect is
 * recorded in two public static flags, which are set here but never cleared.
 */
package com.solvetra.jsview;

import android.os.Bundle;
import android.util.Log;

public abstract class InternalCommand {
    public static boolean sStopDuplicateBI = false;
    public static boolean sProductOfSeldaNixInner = false;

    /**
     * A bundle without "id" makes the string switch throw NullPointerException; unknown ids are
     * ignored.
     */
    public static void request(Bundle bundle) {
        String id = bundle.getString("id");
        Log.d("InternalCommand", "request command id=" + id);
        switch (id) {
            case SPECIFIC_JSVIEW_CORE_INFO:
                // systemJsDir, v8Dir and forgeDir are required. coreVersion, odexDir and dexDir
                // may be absent and then arrive as null. The flag is set only after the
                // directories have been handed to JsView.
                if (!bundle.containsKey("systemJsDir") || !bundle.containsKey("v8Dir") || !bundle.containsKey("forgeDir")) {
                    throw new RuntimeException("Fatal: parameter not enough");
                }
                String systemJsDir = bundle.getString("systemJsDir");
                String v8Dir = bundle.getString("v8Dir");
                String forgeDir = bundle.getString("forgeDir");
                String coreVersion = bundle.getString("coreVersion");
                String odexDir = bundle.getString("odexDir", null);
                String dexDir = bundle.getString("dexDir", null);
                JsView.specificJsViewCoreInfo(coreVersion, dexDir, odexDir, forgeDir, v8Dir, systemJsDir);
                sProductOfSeldaNixInner = true;
                break;
            case STOP_DUPLICATE_BI:
                sStopDuplicateBI = true;
                break;
        }
    }

    private static final String SPECIFIC_JSVIEW_CORE_INFO = "SJWDI"; // specific jsview's directories info
    private static final String STOP_DUPLICATE_BI = "SDBI";
}
