/*
 * Handles download events for plugins, each found by download URL and preload flag through
 * PluginManager. installPlugin turns a finished archive into a usable plugin: it checks the MD5,
 * unzips into the plugin directory and validates the extracted files. It then either records a
 * preload or hands the dex to loadDexClass. Progress goes into the entity's state (1 in
 * reportDownloadStarted, 2 in reportDownloading, 3 and 5 in installPlugin, negative codes on
 * failure), and only non-preload entries post messages to the manager's main handler.
 */
package app.plugin;

import android.content.SharedPreferences;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import charrange.FileUtils2;
import model.PluginEntity;
import io.sentry.instrumentation.file.SentryFileInputStream;
import util.CommonUtils;
import io.sentry.android.core.SentryLogcatAdapter;

/**
 * Keeps no state of its own; each method returns quietly when no entity matches the URL, though
 * updateStatus also tries the package name.
 */
public final class PluginInstaller {
    public final PluginManager pluginManager;

    public PluginInstaller(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    /**
     * Called once fileName has been downloaded into pluginDir. Any failure sets a negative state,
     * notifies non-preload listeners, fails pending callbacks with pluginDir as detail, and
     * returns.
     */
    public final void installPlugin(String url, long fileSize, String pluginDir, String fileName, boolean preload) {
        PluginManager pluginManager = this.pluginManager;
        pluginManager.getClass();
        PluginEntity entity = PluginManager.findByDownloadUrl(url, preload);
        if (entity != null) {
            String packageName = entity.packageName;
            // Thread.interrupted() clears the current thread's interrupt status, so a pending
            // interrupt does not cut short the file work below.
            PluginManager.cancelPluginTasks(packageName, preload, false);
            Thread.interrupted();
            entity.downloadSize = fileSize;
            entity.totalSize = fileSize;
            // State 3 with downloadSize equal to totalSize marks the download complete; message 3
            // is posted only for non-preload installs.
            entity.state = 3;
            if (!preload) {
                Message message = new Message();
                message.what = 3;
                message.getData().putString("packageName", packageName);
                message.getData().putLong("downloadSize", fileSize);
                message.getData().putLong("totalSize", fileSize);
                pluginManager.mainHandler.sendMessage(message);
            }
            PluginManager.emitLoadStatus(packageName, preload, 2);
            String archivePath = CommonUtils.appendPair(new StringBuilder().append(pluginDir), File.separator, fileName);
            File file = new File(archivePath);
            String expectedMd5 = entity.md5;
            String actualMd5 = null;
            File archiveFile = new File(archivePath);
            // Reads the archive in 1 KB chunks into an MD5 digest; any exception, including a
            // missing file, leaves actualMd5 null.
            byte[] buffer = new byte[1024];
            try {
                FileInputStream input = SentryFileInputStream.Factory.create(new FileInputStream(archiveFile), archiveFile);
                MessageDigest instance = MessageDigest.getInstance("MD5");
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    instance.update(buffer, 0, read);
                }
                input.close();
                actualMd5 = FileUtils2.toHexString(instance.digest());
            } catch (Exception e) {
            }
            // A null actualMd5 or a null expected md5 both fail here, since equals(null) is false.
            if (actualMd5 == null || !actualMd5.equals(expectedMd5)) {
                entity.state = -5;
                if (!preload) {
                    pluginManager.sendStateMessage(-5, entity);
                }
                file.delete();
                PluginManager.failPendingCallbacks(packageName, preload, -5, pluginDir);
                return;
            }
            try {
                // On success the archive is deleted and load status 3 is emitted; if unzip throws,
                // the archive stays on disk and the install fails with -6.
                FileUtils2.unzip(file, pluginDir);
                file.delete();
                PluginManager.emitLoadStatus(packageName, preload, 3);
            } catch (Exception e) {
                SentryLogcatAdapter.e("PluginManager", "unZip error.", e);
                entity.state = -6;
                if (!preload) {
                    pluginManager.sendStateMessage(-6, entity);
                }
                PluginManager.failPendingCallbacks(packageName, preload, -6, pluginDir);
                return;
            }
            File dir = new File(pluginDir);
            // Any zero-length file directly in pluginDir fails the install with -7; a null listing
            // passes this check.
            File[] emptyFiles = dir.listFiles(new PluginKindFilter(0));
            if (emptyFiles != null && emptyFiles.length > 0) {
                entity.state = -7;
                if (!preload) {
                    pluginManager.sendStateMessage(-7, entity);
                }
                PluginManager.failPendingCallbacks(packageName, preload, -7, pluginDir);
                return;
            }
            // Only top-level .dex files count. When several match, the first one listed is used,
            // and listFiles guarantees no order.
            File[] dexFiles = dir.listFiles(new PluginKindFilter(1));
            if (dexFiles == null || dexFiles.length == 0) {
                entity.state = -8;
                if (!preload) {
                    pluginManager.sendStateMessage(-8, entity);
                }
                PluginManager.failPendingCallbacks(packageName, preload, -8, pluginDir);
                return;
            }
            File[] libDirs = dir.listFiles(new PluginKindFilter(2));
            String name = dexFiles[0].getName();
            String separator = File.separator;
            String dexPath = CommonUtils.appendPair(CommonUtils.newBuilderWith(pluginDir), separator, name);
            // Output goes in an odex subdirectory of pluginDir, created when missing; a failed
            // mkdirs is not checked.
            String odexDir = pluginDir + separator + "odex";
            File odexDirFile = new File(odexDir);
            if (!odexDirFile.exists()) {
                odexDirFile.mkdirs();
            }
            String libPath;
            // With no lib entry, libPath is null. Otherwise it prefers the lib subfolder named by
            // getCpuAbi(), then armeabi-v7a, then lib itself. Example: if getCpuAbi() returns x86
            // and only lib/armeabi-v7a exists, libPath becomes pluginDir/lib/armeabi-v7a.
            if (libDirs == null || libDirs.length <= 0) {
                libPath = null;
            } else {
                libPath = libDirs[0].getAbsolutePath();
                String abi = FileUtils2.getCpuAbi();
                File abiDir = new File(libPath + separator + abi);
                File armv7Dir = new File(libPath + separator + "armeabi-v7a");
                if (abiDir.exists()) {
                    libPath = libPath + separator + abi;
                } else if (armv7Dir.exists()) {
                    libPath = libPath + separator + "armeabi-v7a";
                }
            }
            // A preload loads no classes. It creates an empty odex/classes.dex if absent, sets
            // state 5, stores the version record and reports success to queued callbacks.
            if (preload) {
                String odexPath = odexDir + separator + "classes.dex";
                File odexFile = new File(odexPath);
                if (!odexFile.exists()) {
                    try {
                        odexFile.createNewFile();
                    } catch (IOException e) {
                        SentryLogcatAdapter.e("PluginManager", "create odex file error.", e);
                    }
                }
                ArrayList callbacks = entity.callbacks;
                entity.state = 5;
                int versionCode = entity.versionCode;
                SharedPreferences sharedPreferences = pluginManager.mSharedPreferences;
                try {
                    // The record is rewritten only when the stored version differs, and a stored
                    // value of 0 or more is deleted first; then packageName maps to versionCode in
                    // the JSON under sp_name_pre_plugin_load. Example: stored 3 and new 4 rewrites
                    // it to 4, while stored 4 writes nothing.
                    if (pluginManager.getPreLoadPluginRecord(packageName) != versionCode) {
                        if (pluginManager.getPreLoadPluginRecord(packageName) >= 0) {
                            pluginManager.deletePreLoadRecord(packageName, true);
                        }
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        String string = sharedPreferences.getString("sp_name_pre_plugin_load", "");
                        JSONObject jSONObject = !"".equals(string) ? new JSONObject(string) : new JSONObject();
                        jSONObject.put(packageName, versionCode);
                        edit.putString("sp_name_pre_plugin_load", jSONObject.toString());
                        edit.commit();
                    }
                } catch (Exception e) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    edit.putString("sp_name_plugin_load", "");
                    edit.commit();
                    SentryLogcatAdapter.e("PluginManager", "::addPreLoadPluginRecord error.", e);
                }
                // Each queued callback gets onSuccess with a null third argument, and the list is
                // then cleared so a later install does not call them again.
                if (callbacks != null) {
                    Iterator it = callbacks.iterator();
                    while (it.hasNext()) {
                        ((DownloadCallback) it.next()).onSuccess(packageName, preload, null);
                    }
                    ArrayList pendingCallbacks = entity.callbacks;
                    if (pendingCallbacks != null) {
                        pendingCallbacks.clear();
                    }
                }
            } else {
                // A non-preload install passes the dex, odex directory and chosen lib path to
                // loadDexClass; this method itself calls no callbacks on this path.
                pluginManager.loadDexClass(packageName, dexPath, odexDir, libPath);
            }
        }
    }

    /**
     * Sets state 1 and stores both sizes. Whether to post message 1, which carries only the
     * package name, depends on entity.preload rather than the preload argument.
     */
    public final void reportDownloadStarted(String url, long downloadSize, long totalSize, boolean preload) {
        PluginManager pluginManager = this.pluginManager;
        pluginManager.getClass();
        PluginEntity entity = PluginManager.findByDownloadUrl(url, preload);
        if (entity != null) {
            String packageName = entity.packageName;
            entity.state = 1;
            entity.downloadSize = downloadSize;
            entity.totalSize = totalSize;
            if (!entity.preload) {
                Message message = new Message();
                message.what = 1;
                message.getData().putString("packageName", packageName);
                pluginManager.mainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Same lookup as reportDownloadStarted, but sets state 2, and message 2 also carries both
     * sizes.
     */
    public final void reportDownloading(String url, long downloadSize, long totalSize, boolean preload) {
        PluginManager pluginManager = this.pluginManager;
        pluginManager.getClass();
        PluginEntity entity = PluginManager.findByDownloadUrl(url, preload);
        if (entity != null) {
            String packageName = entity.packageName;
            entity.state = 2;
            entity.downloadSize = downloadSize;
            entity.totalSize = totalSize;
            if (!entity.preload) {
                Message message = new Message();
                message.what = 2;
                message.getData().putString("packageName", packageName);
                message.getData().putLong("downloadSize", downloadSize);
                message.getData().putLong("totalSize", totalSize);
                pluginManager.mainHandler.sendMessage(message);
            }
        }
    }

    /**
     * Applies the given state code. If the URL is unknown, it looks the entity up by packageName
     * with false, and returns when neither lookup finds one. Pending callbacks fail with state and
     * detail, and non-preload entries also get a state message.
     */
    public final void updateStatus(String url, String detail, String packageName, boolean preload, int state) {
        PluginManager pluginManager = this.pluginManager;
        pluginManager.getClass();
        PluginEntity entity = PluginManager.findByDownloadUrl(url, preload);
        if (entity == null) {
            entity = PluginManager.getEntity(packageName, false);
            if (entity == null) {
                return;
            }
        }
        String entityPackageName = entity.packageName;
        entity.state = state;
        PluginManager.failPendingCallbacks(entityPackageName, entity.preload, state, detail);
        if (!entity.preload) {
            pluginManager.sendStateMessage(state, entity);
        }
    }
}
