/*
 * Reaches an optional embedded SDK class through reflection and keeps its reported version both on
 * disk and in memory. The constructor looks up the SDK methods, and any that are missing stay null
 * so that the public calls fall back to a default instead of throwing. getVersion(true) goes
 * through a marker file tied to the installed package build, while getVersion(false) asks the SDK
 * directly. isLibValid relies on the version cached by the first path.
 */
package com.solvetra.jsview;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.solvetra.jsview.common_tools.FileUtils;

import java.io.File;
import java.lang.reflect.Method;

public class EmbeddedSdkProxy {
    private static EmbeddedSdkProxy instance = null;

    /**
     * Creates a process-wide singleton on the first call and keeps the context passed then;
     * contexts passed later are ignored.
     */
    public static synchronized EmbeddedSdkProxy getInstance(Context context) {
        if (instance == null) {
            instance = new EmbeddedSdkProxy(context);
        }

        return instance;
    }

    /**
     * Tests the same name prefix that resolveVersion uses to pick old marker files for deletion.
     */
    public static boolean isVersionFileName(String fileName) {
        return startsWithVersionPrefix(fileName);
    }

    private Context context;

    private EmbeddedSdkProxy(Context context) {
        this.context = context;

        // If the class or either required method is missing, all three Method fields are cleared
        // and the optional lookup below is skipped.
        try {
            Class<?> clazz = context.getClassLoader().loadClass("com.solvetra.jsview.CoreEmbedded.EmbeddedSdk");
            getVersionMethod = clazz.getDeclaredMethod("getVersion", Context.class);
            extractSdkMethod = clazz.getDeclaredMethod("extractSdk", Context.class, String.class, String.class);
        } catch (Exception e) {
            Log.d("EmbeddedSdkProxy", "No contain EmbeddedSdk");
            getVersionMethod = null;
            extractSdkMethod = null;
            testLibFileValidMethod = null;
            return;
        }

        // check testLibFileValid method is exist or not. old version may not have this method.
        try {
            Class<?> clazz = context.getClassLoader().loadClass("com.solvetra.jsview.CoreEmbedded.EmbeddedSdk");
            testLibFileValidMethod = clazz.getDeclaredMethod("testLibFileValid", Context.class);
        } catch (Exception e) {
            Log.d("EmbeddedSdkProxy", "No testLibFileValid in EmbeddedSdk, old version");
            testLibFileValidMethod = null;
        }
    }

    /**
     * Returns the in-memory version if one is set; otherwise it uses a marker file named
     * EmbeddedSdkVer_<versionCode>_<lastUpdateTime>, so an app update changes the name and forces
     * a fresh query. For example, versionCode 12 with lastUpdateTime 1700 gives
     * EmbeddedSdkVer_12_1700.
     */
    private String resolveVersion() {
        if (cachedVersion != null) {
            return cachedVersion;
        }

        try {
            PackageInfo packageInfo;
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            File verFile = new File(context.getFilesDir(), EmbeddedSdkProxy.EMBEDDED_SDK_VERSION_PREFIX + packageInfo.versionCode + "_" + packageInfo.lastUpdateTime);

            if (!verFile.exists() || !verFile.isFile() || verFile.length() == 0) {
                // renew
                Log.d("EmbeddedSdkProxy", "Need renew Embedded sdk version");
                String version = fetchVersion();
                // When the SDK reports no version, nothing is deleted or written, and null comes
                // back because cachedVersion is still unset at this point.
                if (version == null) {
                    return cachedVersion;
                }

                // Clears the earlier marker files, selected by the name prefix, before writing the
                // one for the current build.
                FileUtils.deleteFileWithChecker(context.getFilesDir().getAbsolutePath(), new FileUtils.DeleteFilter() {
                    public boolean filterFile(String fileName) {
                        return EmbeddedSdkProxy.startsWithVersionPrefix(fileName);
                    }
                });
                FileUtils.writeToFile(verFile.getAbsolutePath(), version);
                cachedVersion = version;
            } else {
                // return cached version
                cachedVersion = FileUtils.readToString(verFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Any failure in the package lookup or the file access is logged, and the method
            // returns whatever is cached, possibly null.
            Log.e("EmbeddedSdkProxy", "Error: rebuildExpiredCache check failed,", e);
        }

        return cachedVersion;
    }

    private String fetchVersion() {
        if (getVersionMethod == null) {
            return null;
        }
        try {
            return (String) getVersionMethod.invoke(null, context);
        } catch (Exception e) {
            Log.e("EmbeddedSdkProxy", "Error:", e);
        }

        return null;
    }

    private Method getVersionMethod = null;

    public boolean hasGetVersionMethod(){
        return getVersionMethod != null;
    }

    /**
     * When withCache is false, the SDK's getVersion is invoked every time and cachedVersion is
     * left untouched.
     */
    public String getVersion(boolean withCache) {
        if (withCache) {
            return resolveVersion();
        } else {
            return fetchVersion();
        }
    }

    /**
     * Without the optional check method the library counts as valid. If the check fails and a
     * version was cached by getVersion(true), an existing /system/lib/libforge.<version>.so is
     * accepted instead. A reflection error gives false.
     */
    public boolean isLibValid() {
        if (testLibFileValidMethod == null) {
            return true;
        }

        try {
            boolean ok = (boolean) testLibFileValidMethod.invoke(null, this.context);
            if (!ok) {
                if (cachedVersion != null) {
                    // try test system lib file.
                    String sysLibFilePath = "/system/lib/libforge." + cachedVersion + ".so";
                    File f = new File(sysLibFilePath);
                    Log.d("EmbeddedSdkProxy", "test with system lib file:" + f.getAbsolutePath());
                    if (f.exists()){
                        Log.d("EmbeddedSdkProxy", "(outer)using system lib file:" + f.getName() + " to full-fill check");
                        ok = true;
                    }
                }
            } else {
                Log.d("EmbeddedSdkProxy", "testLibFileValid: test passed");
            }
            return ok;
        } catch (Exception e) {
            Log.e("EmbeddedSdkProxy", "Error:", e);
        }

        return false;
    }

    private Method testLibFileValidMethod = null;

    /**
     * Without the SDK this does nothing, and errors are only logged, so callers get no sign of
     * failure.
     */
    public void extractSdk(String sourceDir, String libDir) {
        if (extractSdkMethod == null) {
            return;
        }
        try {
            extractSdkMethod.invoke(null, EmbeddedSdkProxy.this.context, sourceDir, libDir);
        } catch (Exception e) {
            Log.e("EmbeddedSdkProxy", "Error:", e);
        }
    }

    private Method extractSdkMethod = null;

    /**
     * Only resolveVersion sets this, so it stays null until getVersion(true) succeeds.
     */
    private String cachedVersion = null;

    private static boolean startsWithVersionPrefix(String fileName) {
        return fileName.startsWith(EmbeddedSdkProxy.EMBEDDED_SDK_VERSION_PREFIX);
    }

    //File prefix
    private static final String EMBEDDED_SDK_VERSION_PREFIX = "EmbeddedSdkVer_";
}
