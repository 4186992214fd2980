/*
 * Maps a content Uri to a File beneath one of several named root directories. The first encoded
 * path segment picks the root by tag, and the decoded remainder becomes the path under it. The
 * result is made canonical and is rejected if it lies outside that root.
 */
package com.pelravo.js_view_app;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * PathStrategy implementation that resolves a Uri against configured root directories.
 */
public final class ConfiguredRootFileResolver implements PathStrategy {
    /**
     * Maps each tag to its root directory and is filled by callers. The resolved file is
     * canonical, so a root stored with a non-canonical path fails the containment check even for
     * its own children.
     */
    public final HashMap<String, File> roots = new HashMap<>();
    public final String authority;

    public ConfiguredRootFileResolver(String authority) {
        this.authority = authority;
    }

    /**
     * Resolve the given {@link Uri} to a {@link File} below one of the configured roots.
     */
    public final File resolveFile(Uri uri) {
        final String pathString = uri.getEncodedPath();
        // Searching from index 1 skips the leading slash. Example: "/files/a/b.txt" splits at 6,
        // giving tag "files" and subPath "a/b.txt". With no second slash, splitIndex is -1 and
        // substring throws.
        final int splitIndex = pathString.indexOf('/', 1);

        final String tag = Uri.decode(pathString.substring(1, splitIndex));
        final String subPath = Uri.decode(pathString.substring(splitIndex + 1));

        final File root = roots.get(tag);
        if (root == null) {
            throw new IllegalArgumentException(
                    "Unable to find configured root for " + uri);
        }

        File file = new File(root, subPath);
        try {
            // Making the path canonical collapses ".." segments and resolves symlinks, so the
            // prefix check below sees the real target.
            file = file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "Failed to resolve canonical path for " + file);
        }

        // Compare against the root with a trailing separator so a sibling such as "rootX" is not accepted
        String rootPath = root.getPath();
        String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
        if (!file.getPath().equals(rootPath) && !file.getPath().startsWith(rootPrefix)) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }
}
