/*
 * Every call first goes through prefs, which checks the "sp" prefix and chooses the preferences
 * file from the second segment, so a bad URI gets null or 0 back and never an exception. The third
 * segment selects the operation, and the fourth, when present, is the entry key. Reads go through
 * getType and query, writes through update, and removals through delete.
 */
package com.pelravo.js_view_app.bridge;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * Favourites and history of the mini apps (authority {@code <package>.sp.SharedDataProvider}),
 * kept in one SharedPreferences file per kind. Entries are JSON strings stored by app name:
 * <ul>
 * <li>{@code sp/<kind>/query/<name>}: {@link #getType} returns the entry, or null;</li>
 * <li>{@code sp/<kind>/queryall}: {@link #query} returns every entry, columns name and value;</li>
 * <li>{@code sp/<kind>/insert/<name>/<package>}: {@link #update} stores the "value" column;</li>
 * <li>{@code sp/<kind>/del/<name>} and {@code sp/<kind>/clear}: {@link #delete} removes one or all.</li>
 * </ul>
 */
public class SharedDataProvider extends ContentProvider {
    /**
     * First path segment that every accepted URI must start with.
     */
    private static final String BASE_PATH = "sp";

    @Override
    public boolean onCreate() {
        // No setup is needed; preferences are opened on each call.
        return true;
    }

    /**
     * Example: sp/favourite/query/app opens the file "sp_favourite". Fewer than three segments, or
     * a different first segment, gives null, so callers can always read segments.get(2).
     */
    private SharedPreferences prefs(List<String> segments) {
        if (segments.size() < 3 || !BASE_PATH.equals(segments.get(0))) {
            return null;
        }
        return getContext().getSharedPreferences("sp_" + segments.get(1), Context.MODE_PRIVATE);
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        SharedPreferences prefs = prefs(segments);
        // Four segments are needed so that a key name exists; a missing key returns null from
        // getString.
        if (prefs == null || segments.size() < 4 || !"query".equals(segments.get(2))) {
            return null;
        }
        return prefs.getString(segments.get(3), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        SharedPreferences prefs = prefs(segments);
        if (prefs == null || !"queryall".equals(segments.get(2))) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"name", "value"});
        // Every stored entry becomes one row; an empty file gives a cursor with no rows.
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            cursor.addRow(new Object[]{entry.getKey(), entry.getValue()});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stores nothing and returns null; the insert path is handled by update.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        SharedPreferences prefs = prefs(segments);
        // Needs four segments, the "insert" operation and a non-null "value"; anything else
        // changes nothing and returns 0.
        if (prefs == null || segments.size() < 4 || !"insert".equals(segments.get(2))
                || values == null || values.getAsString("value") == null) {
            return 0;
        }
        // commit writes synchronously, so the value is on disk by the time 1 is returned.
        prefs.edit().putString(segments.get(3), values.getAsString("value")).commit();
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        SharedPreferences prefs = prefs(segments);
        if (prefs == null) {
            return 0;
        }
        if ("clear".equals(segments.get(2))) {
            // The count is read before clearing, so the result is the number of entries removed, 0
            // for an empty file.
            int count = prefs.getAll().size();
            prefs.edit().clear().commit();
            return count;
        }
        // A key that does not exist returns 0 without any write.
        if (segments.size() >= 4 && "del".equals(segments.get(2)) && prefs.contains(segments.get(3))) {
            prefs.edit().remove(segments.get(3)).commit();
            return 1;
        }
        return 0;
    }
}
