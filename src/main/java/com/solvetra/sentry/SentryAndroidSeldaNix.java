/*
 * Helpers around the Sentry Android SDK. init starts it with the application context, and setUUID
 * puts a user id on later events. captureEventAndLogcat sends an event with this process's recent
 * logcat attached as a file.
 */
package com.solvetra.sentry;

import android.content.Context;

import io.sentry.Attachment;
import io.sentry.Hint;
import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.android.core.AndroidLogger;
import io.sentry.android.core.SentryAndroid;
import io.sentry.hints.i;
import io.sentry.protocol.User;

public class SentryAndroidSeldaNix {
	private static final String TAG = "SentryAndroidSeldaNix";

	public static void init(Context context) {
		Context applicationContext = context.getApplicationContext();
		i configuration = new i(2);
		SentryAndroid.init(applicationContext, new AndroidLogger(), configuration);
	}

	public static void setUUID(String uuid) {
		User user = new User();
		user.setId(uuid);
		Sentry.setUser(user);
	}

	public static void captureEventAndLogcat(SentryEvent event) {
		// By default 200 lines are read from each of the main, system and events buffers.
		captureEventAndLogcat(event, 200);
	}

	public static void captureEventAndLogcat(SentryEvent event, int maxLines) {
		Hint hint = new Hint();
		String logs = Utils.getLogcat(maxLines, maxLines, maxLines);
		// The text is encoded with the platform default charset and attached under the name
		// logcat.txt.
		Attachment attachment = new Attachment(logs.getBytes(), "logcat.txt");
		hint.addAttachment(attachment);

		Sentry.captureEvent(event, hint);
	}
}
