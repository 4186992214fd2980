/*
 * Mutable record of one plugin. It holds the request data (addresses, md5, version bounds,
 * callbacks to JS) and the runtime state (state code, class loader, load time, download progress),
 * along with the download task, its future and the callbacks to notify.
 */
package model;

import app.download.DownloadTask;
import app.plugin.DownloadCallback;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.concurrent.Future;

/**
 * One plugin request and its state, kept in PluginManager's maps under its package name.
 */
public class PluginEntity {
    public String name;
    public String packageName;
    public String version;
    public int versionCode;
    public int versionCodeMin;
    public int versionCodeMax;
    public String downloadUrl;
    public String[] backupUrls;
    public String md5;
    public String eventName;
    public String jsCallback;
    public String jsCallback2;
    public String bridgeName;
    public String className;
    public String initMethod;
    public String marketCode;
    public boolean debug;
    public boolean preload;
    public int loadUi;
    public int state;
    public boolean firstLoad;
    public boolean dexRetried;
    public DexClassLoader classLoader;
    public long lastLoadTime;
    public long downloadSize;
    public long totalSize;
    public DownloadTask downloadTask;
    public Future downloadFuture;
    /**
     * Raw list, empty at first, that addCallback fills.
     */
    public ArrayList callbacks = new ArrayList();

    public final void addCallback(DownloadCallback callback) {
        // Duplicates are checked with equals, so each callback is held only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }
}
