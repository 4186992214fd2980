/*
 * Keeps files whose name is an integer other than the given version code. With 12, for example,
 * folders "11" and "13" pass and "12" does not.
 */
package app.plugin;

import java.io.File;
import java.io.FileFilter;
import io.sentry.android.core.SentryLogcatAdapter;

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
            SentryLogcatAdapter.e("PluginManager", "diffVersionCode error.", e);
            return false;
        }
    }
}
