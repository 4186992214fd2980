package com.pelravo.js_view_app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourite and history store, through the URIs JsViewRuntimeBridge builds. */
@RunWith(RobolectricTestRunner.class)
public class SharedDataProviderTest {
    private static final String BASE = "content://com.pelravo.chmarket.sp.SharedDataProvider/sp";
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private void insert(String kind, String name, String json) {
        ContentValues values = new ContentValues();
        values.put("value", json);
        assertEquals(1, resolver.update(Uri.parse(BASE + "/" + kind + "/insert/" + name + "/com.pelravo.chmarket"), values, null, null));
    }

    private int count(String kind) {
        try (Cursor cursor = resolver.query(Uri.parse(BASE + "/" + kind + "/queryall"), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void favouriteIsStoredFoundListedAndRemovedByName() {
        insert("favourite", "tv.app", "{\"appName\":\"tv/app\",\"signKey\":\"k1\"}");

        assertEquals("{\"appName\":\"tv/app\",\"signKey\":\"k1\"}",
                resolver.getType(Uri.parse(BASE + "/favourite/query/tv.app")));
        try (Cursor cursor = resolver.query(Uri.parse(BASE + "/favourite/queryall"), null, null, null, null)) {
            assertNotNull(cursor);
            cursor.moveToFirst();
            assertEquals("{\"appName\":\"tv/app\",\"signKey\":\"k1\"}", cursor.getString(1));
        }
        // History is a separate store.
        assertNull(resolver.getType(Uri.parse(BASE + "/history/query/tv.app")));

        assertEquals(1, resolver.delete(Uri.parse(BASE + "/favourite/del/tv.app"), null, null));
        assertNull(resolver.getType(Uri.parse(BASE + "/favourite/query/tv.app")));
        assertEquals(0, resolver.delete(Uri.parse(BASE + "/favourite/del/tv.app"), null, null));
    }

    @Test
    public void clearEmptiesOnlyItsOwnKind() {
        insert("history", "a", "{\"appName\":\"a\"}");
        insert("history", "b", "{\"appName\":\"b\"}");
        insert("favourite", "a", "{\"appName\":\"a\"}");

        assertEquals(2, resolver.delete(Uri.parse(BASE + "/history/clear"), null, null));
        assertEquals(0, count("history"));
        assertEquals(1, count("favourite"));
    }

    @Test
    public void anUpdateWithoutValueOrOnAnotherPathStoresNothing() {
        assertEquals(0, resolver.update(Uri.parse(BASE + "/favourite/insert/a/p"), new ContentValues(), null, null));
        ContentValues values = new ContentValues();
        values.put("value", "{}");
        assertEquals(0, resolver.update(Uri.parse(BASE + "/favourite/del/a"), values, null, null));
        assertEquals(0, count("favourite"));
    }
}
