package com.solvetra.sentry;

import static org.junit.Assert.assertFalse;

import io.sentry.Sentry;
import io.sentry.SentryEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SentryAndroidSeldaNixTest {

    @Test
    public void initWithoutDsnLeavesSentryOffAndTheAppRunning() {
        SentryAndroidSeldaNix.init(RuntimeEnvironment.getApplication());
        assertFalse(Sentry.isEnabled());

        SentryAndroidSeldaNix.setUUID("uuid-1");
        SentryAndroidSeldaNix.captureEventAndLogcat(new SentryEvent(), 5);
        assertFalse(Sentry.isEnabled());
    }
}
