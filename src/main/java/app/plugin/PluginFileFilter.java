/*
 * One FileFilter whose test is picked by mode. Mode 0 keeps any directory and mode 1 keeps
 * directories named by an integer. Modes 2 and 4 keep names ending in ".dex", and mode 3 keeps
 * empty files. Mode 5 keeps the name "odex", and any other mode keeps "lib". PluginBridge uses
 * mode 2 to find the dex file in a plugin's version folder.
 */
package app.plugin;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

public final class PluginFileFilter implements FileFilter {
    public final int mode;
    public final PluginManager manager;

    public PluginFileFilter(PluginManager manager2, int mode2) {
        mode = mode2;
        manager = manager2;
    }

    @Override
    public final boolean accept(File file) {
        boolean accepted = false;
        switch (mode) {
            case 0:
                return file.isDirectory();
            case 1:
                // directories named by a numeric version code
                if (file.isDirectory()) {
                    String name = file.getName();
                    boolean isNumber;
                    if (!TextUtils.isEmpty(name)) {
                        try {
                            // parseInt accepts a sign, so "-1" passes. Names like "12a", or
                            // numbers beyond int range such as "99999999999", fail.
                            Integer.parseInt(name);
                            isNumber = true;
                        } catch (NumberFormatException e) {
                            isNumber = false;
                        }
                    } else {
                        isNumber = false;
                    }
                    if (isNumber) {
                        accepted = true;
                    }
                }
                return accepted;
            case 2:
                return file.getName().endsWith(".dex");
            case 3:
                return file.length() == 0;
            case 4:
                return file.getName().endsWith(".dex");
            case 5:
                return file.getName().equals("odex");
            default:
                return file.getName().equals("lib");
        }
    }
}
