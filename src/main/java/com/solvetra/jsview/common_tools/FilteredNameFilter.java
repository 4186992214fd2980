/*
 * Adapts a FileUtils.DeleteFilter to java.io.FilenameFilter by forwarding each candidate, together
 * with the stored directory string, to FileUtils.acceptByDeleteFilter, which makes the decision.
 */
package com.solvetra.jsview.common_tools;

import java.io.File;
import java.io.FilenameFilter;

public final class FilteredNameFilter implements FilenameFilter {
    public final FileUtils.DeleteFilter deleteFilter;
    public final String directory;

    public FilteredNameFilter(String directory, FileUtils.DeleteFilter filter) {
        this.deleteFilter = filter;
        this.directory = directory;
    }

    @Override
    public final boolean accept(File file, String name) {
        return FileUtils.acceptByDeleteFilter(this.deleteFilter, this.directory, file, name);
    }
}
