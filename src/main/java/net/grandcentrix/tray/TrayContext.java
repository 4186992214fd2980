/*
 * Wraps an Android Context, forwarding application info, package manager and package name to it,
 * and decides which ContentResolver callers receive.
 */
package net.grandcentrix.tray;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.grandcentrix.tray.provider.TrayLocalContentResolver;

public class TrayContext {
    public final Context a;
    public TrayLocalContentResolver c;
    public boolean b;

    /**
     * Single-process mode starts off, so the Context's own resolver is returned until
     * enableSingleProcess(true) is called.
     */
    public TrayContext(Context context) {
        this.a = context;
        b = false;
    }

    /** In single-process mode a local resolver is used instead of the system one. */
    public void enableSingleProcess(boolean enabled) {
        b = enabled;
        if (b) {
            // Each enable builds a fresh TrayLocalContentResolver from this object, and disabling
            // drops it, so getContentResolver never returns a local resolver while the mode is
            // off.
            this.c = new TrayLocalContentResolver(this);
        } else {
            this.c = null;
        }
    }

    public ApplicationInfo getApplicationInfo() {
        return a.getApplicationInfo();
    }

    public ContentResolver getContentResolver() {
        if (!b) {
            return a.getContentResolver();
        }
        return c;
    }

    public Context getContext() {
        return a;
    }

    public PackageManager getPackageManager() {
        return a.getPackageManager();
    }

    public String getPackageName() {
        return a.getPackageName();
    }
}
