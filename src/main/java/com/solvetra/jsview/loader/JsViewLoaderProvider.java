/*
 * Content provider that only serves files: openFile turns a content URI into a filesystem path and
 * returns a read-only descriptor, while query, insert, delete and update always throw. The
 * application context is captured in onCreate because openFile needs the package name to strip the
 * URI prefix.
 */
package com.solvetra.jsview.loader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

public class JsViewLoaderProvider extends ContentProvider {

    private Context appContext;

    @Override
    public boolean onCreate() {
        appContext = this.getContext();
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String str) throws FileNotFoundException {
        String filepath = uri.toString().replaceAll("content://"+this.appContext.getPackageName()+".shareJsvFile","");
        File file = new File(filepath);
        if (file.exists()) {
            Log.d("JsViewLoaderProvider", "open file...");
            // The requested mode string is ignored; files are always opened read-only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } else {
            throw new FileNotFoundException(uri.getPath());
        }
    }

    @Override
    public Cursor query(Uri uri, String[] columnNames, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }


    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String arg2, String[] arg3) {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri) {
        // Reports the same MIME type for every URI.
        return "application/pdf";
    }
}
