/*
 * Gson bean holding the dex, JS and native library directory paths.
 */
package com.solvetra.jsview.loader.coreupdater;

import com.google.gson.annotations.SerializedName;

public class CoreDirs extends AbstractConfig {
    @SerializedName("dexDir")
    public String dexDir;
    @SerializedName("jsDir")
    public String jsDir;
    @SerializedName("libDir")
    public String libDir;
}
