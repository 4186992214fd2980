/*
 * Routes the folder-cleaning and version-check callbacks to LocalCoreDirs or LocalJscEngineDirs by
 * kind. The two methods read kind differently: doClean sends 0 to LocalCoreDirs, while hasVersion
 * sends 1 there, and every other value goes to LocalJscEngineDirs.
 */
package com.solvetra.jsview.common_tools;

import android.content.Context;

public final class LocalDirsDispatcher implements CoreRevisionUtils.FolderClean, CoreRevisionUtils.VersionValidChecker {
    public final int kind;
    public final Context context;

    public LocalDirsDispatcher(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void doClean() {
        switch (this.kind) {
            case 0:
                LocalCoreDirs.purgeStaleRevisions(this.context);
                return;
            default:
                LocalJscEngineDirs.cleanFolders(this.context);
                return;
        }
    }

    @Override
    public final boolean hasVersion(Context context, String version) {
        switch (this.kind) {
            case 1:
                // Both the context given at construction and the caller's context are passed on.
                return LocalCoreDirs.isValidRevision(this.context, context, version);
            default:
                return LocalJscEngineDirs.checkVersion(this.context, context, version);
        }
    }
}
