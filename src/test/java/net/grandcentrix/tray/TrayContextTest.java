/*
 * Checks which content resolver TrayContext hands out. By default it is the application's own
 * resolver, once single-process mode is on it is a TrayLocalContentResolver that can store and
 * read a value, and once the mode is off it is the application's resolver again.
 */
package net.grandcentrix.tray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.grandcentrix.tray.provider.TrayLocalContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrayContextTest {

    @Test
    public void singleProcessModeSwapsInTheLocalResolverAndBack() {
        Application app = RuntimeEnvironment.getApplication();
        TrayContext context = new TrayContext(app);
        assertSame(app.getContentResolver(), context.getContentResolver());

        context.enableSingleProcess(true);
        assertTrue(context.getContentResolver() instanceof TrayLocalContentResolver);
        TrayLocalContentResolver resolver = (TrayLocalContentResolver) context.getContentResolver();
        Uri module = Uri.parse("content://com.pelravo.chmarket.tray/preferences/module");
        ContentValues values = new ContentValues();
        values.put("VALUE", "on");
        // The row goes in under the key appended to the module URI, and a query on the module URI
        // itself finds it: one row whose VALUE is "on".
        resolver.insert(Uri.withAppendedPath(module, "key"), values, false);
        try (Cursor cursor = resolver.query(module, new String[] {"VALUE"}, null, null, null, false)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("on", cursor.getString(0));
        }

        context.enableSingleProcess(false);
        // Turning the mode off gives back the very same resolver object as before, not a new one.
        assertSame(app.getContentResolver(), context.getContentResolver());
    }
}
