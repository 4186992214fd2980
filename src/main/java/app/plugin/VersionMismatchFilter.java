package app.plugin;

import java.io.File;
import java.io.FileFilter;

public final class VersionMismatchFilter implements FileFilter {
    public final int versionCode;

    public VersionMismatchFilter(int versionCode2) {
        versionCode = versionCode2;
    }

    @Override
    public final boolean accept(File file) {
        try {
            return Integer.parseInt(file.getName()) != versionCode;
        } catch (Exception e) {
            io.sentry.android.core.d.d("PluginManager", "diffVersionCode error.", e);
            return false;
        }
    }
}
