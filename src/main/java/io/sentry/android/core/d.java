package io.sentry.android.core;

/**
 * The short name under which the code calls Sentry's logcat instrumentation: each method forwards to
 * the real {@link SentryLogcatAdapter}.
 */
public final class d {
    private d() {
    }

    public static int c(String tag, String msg) {
        return SentryLogcatAdapter.e(tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return SentryLogcatAdapter.e(tag, msg, tr);
    }

    public static int t(String tag, String msg) {
        return SentryLogcatAdapter.w(tag, msg);
    }

    public static int u(String tag, String msg, Throwable tr) {
        return SentryLogcatAdapter.w(tag, msg, tr);
    }
}
