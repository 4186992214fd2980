/*
 * Orders cache entries or files for sorting; the constructor's mode chooses which, and the
 * arguments must be of the matching type.
 */
package com.pelravo.js_view_app.localization;

import java.io.File;
import java.util.Comparator;

/** mode 0：按 seq 降序比较条目；其它：按文件修改时间升序。 */
public final class VersionOrderComparator implements Comparator {
    public final int mode;

    public VersionOrderComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(Object first, Object second) {
        long keyFirst;
        long keySecond;
        switch (this.mode) {
            case 0:
                // The keys are swapped so the larger seq sorts first: for seq 5 against seq 3 it
                // compares 3 with 5, which gives a negative result, so 5 comes first.
                CacheEntry firstEntry = (CacheEntry) first;
                keyFirst = ((CacheEntry) second).seq;
                keySecond = firstEntry.seq;
                break;
            default:
                File firstFile = (File) first;
                File secondFile = (File) second;
                keyFirst = firstFile.lastModified();
                keySecond = secondFile.lastModified();
                break;
        }
        return Long.compare(keyFirst, keySecond);
    }
}
