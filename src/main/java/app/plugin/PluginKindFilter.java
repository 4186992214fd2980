package app.plugin;

import java.io.File;
import java.io.FileFilter;

/** Kind 0 matches empty files, 1 matches dex files, any other kind matches the "lib" entry. */
public final class PluginKindFilter implements FileFilter {
    public final int kind;

    public PluginKindFilter(int kind) {
        this.kind = kind;
    }

    public final boolean accept(File file) {
        switch (this.kind) {
            case 0:
                // This also matches zero-length entries, not just files.
                return file.length() == 0;
            case 1:
                return file.getName().endsWith(".dex");
            default:
                // Exact name match, so a file or a directory named "lib" both pass.
                return file.getName().equals("lib");
        }
    }
}
