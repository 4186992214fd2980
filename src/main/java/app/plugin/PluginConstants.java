/*
 * Holds settings shared by the plugin code: the base folder under which each app's plugins_dir is
 * built, and a table of error codes.
 */
package app.plugin;

import java.io.File;

public abstract class PluginConstants {
    // Setting: the folder that holds <package>/plugins_dir; a run off the device points it at the app's data folder's parent.
    public static String dataDir = File.separator + "data" + File.separator + "data" + File.separator;
    public static final int[] errorCodes = new int[]{-3, -1, -2, -4, -5, -6, -7, -8, -9, -10, -12};
}
