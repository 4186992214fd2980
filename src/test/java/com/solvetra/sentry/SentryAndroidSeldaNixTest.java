/*
 * Checks that SentryAndroidSeldaNix sends both an event and a logcat attachment to the server
 * named by the app's DSN. The test registers SentryHandler and sets the DSN meta-data to the local
 * server, then resets Sentry's ContextUtils so the DSN is read again. It then calls init and
 * captureEventAndLogcat with a message event, and flushes. The received items must include an
 * event with the same id and message, and an attachment named logcat.txt.
 */
package com.solvetra.sentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.protocol.Message;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.SentryHandler;

@RunWith(RobolectricTestRunner.class)
public class SentryAndroidSeldaNixTest {

    @Test
    public void anEventAndTheLogcatReachTheServerOfTheAppsDsn() throws Exception {
        SentryHandler.register();
        Application app = RuntimeEnvironment.getApplication();
        // Changes the installed package's meta-data that Sentry's init reads, so the DSN points to
        // the local server.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString("io.sentry.dsn", "http://key@127.0.0.1/1");
        // The app's start in this process read the shipped meta-data (no DSN), which Sentry keeps per process.
        ReflectionHelpers.callStaticMethod(Class.forName("io.sentry.android.core.ContextUtils"), "resetInstance");

        SentryAndroidSeldaNix.init(app);
        SentryEvent event = new SentryEvent();
        Message message = new Message();
        message.setMessage("popup crashed");
        event.setMessage(message);
        SentryAndroidSeldaNix.captureEventAndLogcat(event, 5);
        // Waits up to 10 seconds for queued envelopes to be sent before the handler's items are
        // read.
        Sentry.flush(10000);

        List<SentryHandler.Item> items = SentryHandler.items();
        List<String> types = items.stream().map(SentryHandler.Item::type).collect(Collectors.toList());
        // The list of item types goes into the failure message, so a missing type shows what did
        // arrive.
        assertTrue(types.toString(), types.contains("event") && types.contains("attachment"));
        // The event item's payload is JSON, with the event id and message as sent.
        JSONObject received = new JSONObject(items.get(types.indexOf("event")).payloadText());
        assertEquals(event.getEventId().toString(), received.getString("event_id"));
        assertEquals("popup crashed", received.getJSONObject("message").getString("message"));
        assertEquals("logcat.txt", items.get(types.indexOf("attachment")).header.getString("filename"));
    }
}
