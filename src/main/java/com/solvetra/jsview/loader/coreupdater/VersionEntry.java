/*
 * Gson bean for one version entry: its JS, dex and forge library directories, plus a v8 version
 * string and v8 library directory.
 */
package com.solvetra.jsview.loader.coreupdater;

import com.google.gson.annotations.SerializedName;

public class VersionEntry extends AbstractConfig {
    @SerializedName("forgeLibDir")
    public String forgeLibDir;
    @SerializedName("jsDir")
    public String jsDir;
    @SerializedName("dexDir")
    public String dexDir;
    @SerializedName("v8Ver")
    public String v8Ver;
    @SerializedName("v8LibDir")
    public String v8LibDir;
}
