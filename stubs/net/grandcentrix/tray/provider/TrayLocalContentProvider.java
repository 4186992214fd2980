// Stand-in for the Tray library's (net.grandcentrix.tray, not on Maven Central) in-process
// preference provider that TrayLocalContentResolver calls: one store per process, in memory,
// rows kept by their content URI (content://<authority>/<module>/<key>); a query or delete by a
// URI covers that row and every row below it.
package net.grandcentrix.tray.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import net.grandcentrix.tray.TrayContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrayLocalContentProvider {

    private static TrayLocalContentProvider instance;

    private final Map<String, ContentValues> rows = new LinkedHashMap<>();

    public static synchronized TrayLocalContentProvider getInstance(TrayContext context) {
        if (instance == null) {
            instance = new TrayLocalContentProvider();
        }
        return instance;
    }

    private static boolean covers(Uri uri, String key) {
        String base = uri.toString();
        return key.equals(base) || key.startsWith(base.endsWith("/") ? base : base + "/");
    }

    /**
     * Here, and in update and delete, selection and selectionArgs are ignored (in query, sortOrder
     * too), and rows are matched by their URI alone, in insertion order. Under the Android
     * ContentProvider contract, these arguments filter and order the rows.
     */
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>();
        for (Map.Entry<String, ContentValues> row : rows.entrySet()) {
            if (covers(uri, row.getKey())) {
                found.add(row.getValue());
                columns.addAll(row.getValue().keySet());
            }
        }
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues values : found) {
            Object[] line = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                line[i] = values.get(names[i]);
            }
            cursor.addRow(line);
        }
        return cursor;
    }

    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.put(uri.toString(), new ContentValues(values));
        return uri;
    }

    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(uri.toString());
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        return 1;
    }

    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (Iterator<String> keys = rows.keySet().iterator(); keys.hasNext(); ) {
            if (covers(uri, keys.next())) {
                keys.remove();
                deleted++;
            }
        }
        return deleted;
    }
}
