package com.solvetra.sentry;

import android.content.Context;

import androidx.core.text.g_2;

import io.sentry.a_2;
import io.sentry.android.core.v0_2;
import io.sentry.g2;
import io.sentry.hints.i;
import io.sentry.u2;
import io.sentry.w_2;

public class SentryAndroidSeldaNix {
	private static final String TAG = "SentryAndroidSeldaNix";

	public static void init(Context context) {
		Context applicationContext = context.getApplicationContext();
		i configuration = new i(2);
		v0_2.b(applicationContext, new g_2 (), configuration);
	}

	public static void setUUID(String uuid) {
		g2.g(uuid);
	}

	public static void captureEventAndLogcat(u2 event) {
		// By default each of the three logcat buffers is limited to 200 lines.
		captureEventAndLogcat(event, 200);
	}

	public static void captureEventAndLogcat(u2 event, int maxLines) {
		w_2 hint = new w_2();
		// The same limit applies to the main, system and events buffers, so up to three times
		// maxLines lines are attached.
		String logs = Utils.getLogcat(maxLines, maxLines, maxLines);
		// getBytes uses the platform default charset.
		a_2 attachment = new a_2(logs.getBytes());
		hint.b.add(attachment);

		g2.a(event, hint);
	}
}
