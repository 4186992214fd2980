/*
 * A ContentResolver whose insert, update, delete and query calls go directly to an in-process
 * TrayLocalContentProvider taken from the TrayContext, instead of looking up a provider by
 * authority. Insert, update and delete log how long each provider call took. The trailing boolean
 * parameter is ignored by every method. The provider acquire and release hooks all throw
 * AbstractMethodError.
 */
package net.grandcentrix.tray.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.util.Log;

import net.grandcentrix.tray.TrayContext;

public class TrayLocalContentResolver extends ContentResolver {
    public final TrayLocalContentProvider a;

    public TrayLocalContentResolver( TrayContext context) {
        super(context.getContext());
        int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        // The write methods treat a null provider as an unknown URL and throw
        // IllegalArgumentException, while the query paths call the provider without that check.
        this.a = TrayLocalContentProvider.getInstance(context);
    }

    public int delete( Uri uri, String selection,  String[] selectionArgs, boolean flag) {
        if (this.a != null) {
            // uptimeMillis is monotonic, so changes to the wall clock do not distort the logged
            // duration.
            long uptimeMillis = SystemClock.uptimeMillis();
            int deleted = this.a.delete(uri, selection, selectionArgs);
            Log.d("TrayContentResolver", "delete, durationMillis:" + (SystemClock.uptimeMillis() - uptimeMillis) + ",url:" + uri);
            return deleted;
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    public Uri insert( Uri uri,  ContentValues contentValues, boolean flag) {
        if (this.a != null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            Uri inserted = this.a.insert(uri, contentValues);
            Log.d("TrayContentResolver", "insert, durationMillis:" + (SystemClock.uptimeMillis() - uptimeMillis) + ",url:" + uri);
            return inserted;
        }
        throw new IllegalArgumentException("Unknown URL " + uri);
    }

    public Cursor query( Uri uri,  String[] projection,  String selection,  String[] selectionArgs,  String sortOrder, boolean flag) {
        // Delegates with a null CancellationSignal; the seven-argument form does not pass a signal
        // on to the provider, so these queries cannot be cancelled through one.
        return query(uri, projection, selection, selectionArgs, sortOrder, null, flag);
    }

    public int update( Uri uri,  ContentValues contentValues,  String selection,  String[] selectionArgs, boolean flag) {
        if (this.a != null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            int updated = this.a.update(uri, contentValues, selection, selectionArgs);
            Log.d("TrayContentResolver", "update, durationMillis:" + (SystemClock.uptimeMillis() - uptimeMillis) + ",url:" + uri);
            return updated;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    public Cursor query( Uri uri,  String[] projection,  String selection,  String[] selectionArgs,  String sortOrder, CancellationSignal cancellationSignal, boolean flag) {
        return this.a.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * AbstractMethodError is an Error, not an Exception, so any inherited ContentResolver path
     * that reaches these hooks fails past catch (Exception) blocks.
     */
    protected IContentProvider acquireProvider( Context context,  String name) {
        throw new AbstractMethodError();
    }

    protected IContentProvider acquireUnstableProvider( Context context,  String name) {
        throw new AbstractMethodError();
    }

    public boolean releaseProvider(IContentProvider provider) {
        throw new AbstractMethodError();
    }

    public boolean releaseUnstableProvider(IContentProvider provider) {
        throw new AbstractMethodError();
    }

    public void unstableProviderDied(IContentProvider provider) {
        throw new AbstractMethodError();
    }
}
