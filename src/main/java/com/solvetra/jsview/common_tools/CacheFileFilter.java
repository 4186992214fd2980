/*
 * Filename filter whose kind picks the rule: kind 0 hands the directory and name to
 * LocalCoreDirs.matchesForgeLib, and any other kind accepts names ending in .envelope.
 */
package com.solvetra.jsview.common_tools;

import java.io.File;
import java.io.FilenameFilter;

public final class CacheFileFilter implements FilenameFilter {
    public final int kind;

    public CacheFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file, String filename) {
        switch (this.kind) {
            case 0:
                return LocalCoreDirs.matchesForgeLib(file, filename);
            default:
                return filename.endsWith(".envelope");
        }
    }
}
