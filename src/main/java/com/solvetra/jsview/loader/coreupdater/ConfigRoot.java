/*
 * Top-level config bean: the CoreDirs directory paths plus two artifacts under the JSON keys core
 * and v8, each with version, md5, file list and URL.
 */
package com.solvetra.jsview.loader.coreupdater;

import com.google.gson.annotations.SerializedName;

public class ConfigRoot extends CoreDirs {
    public static class Artifact extends AbstractConfig {
        @SerializedName("version")
        public String version;
        @SerializedName("md5")
        public String md5;
        @SerializedName("files")
        public String[] files;
        @SerializedName("url")
        public String url;
    }

    @SerializedName("core")
    public Artifact core;
    @SerializedName("v8")
    public Artifact v8;
}
