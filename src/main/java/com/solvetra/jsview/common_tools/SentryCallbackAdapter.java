package com.solvetra.jsview.common_tools;

import com.solvetra.jsview.CallbackMarker;
import com.solvetra.jsview.EmbeddedSdkProxy;

/**
 * A DeleteFilter whose kind chooses the names; as a CallbackMarker, kind carries the JSC library
 * number.
 */
public final class SentryCallbackAdapter implements FileUtils.DeleteFilter, CallbackMarker {
    public final int kind;

    public SentryCallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override // com.solvetra.jsview.common_tools.FileUtils.DeleteFilter
    public final boolean filterFile(String str) {
        // Kind 0 matches names starting with AppVer_. Other kinds defer to
        // EmbeddedSdkProxy.isVersionFileName.
        switch (this.kind) {
            case 0:
                return str.startsWith("AppVer_");
            default:
                return EmbeddedSdkProxy.isVersionFileName(str);
        }
    }
}
