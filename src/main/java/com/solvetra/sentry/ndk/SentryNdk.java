/*
 * Starts and stops native crash reporting. Loading the class first loads the native libraries.
 * After that, init starts the native side with the options and then attaches a scope observer and
 * a debug-image loader to the same options. close shuts the native side down.
 */
package com.solvetra.sentry.ndk;

import io.sentry.SentryIntegrationPackageStorage;
import io.sentry.android.core.SentryAndroidOptions;

public final class SentryNdk {
  private SentryNdk() {}

  private static native void initSentryNative(SentryAndroidOptions options);

  private static native void shutdown();

  public static native void testNativeCrash();

  public static final int INITIAL_STATE = 0;

  static {
    // These loads run once, on first use of the class, so init, close and testNativeCrash all
    // depend on them.
    System.loadLibrary("log");
    System.loadLibrary("sentry");
    System.loadLibrary("sentry-android-seldanix");
  }

  public static void init(final SentryAndroidOptions options) {
    // The integration package is recorded only when the options carry an SDK version.
    if (options.getSdkVersion() != null) {
      SentryIntegrationPackageStorage.getInstance()
          .addPackage("maven:com.solvetra.sentry:sentry-android-ndk", "1.0");
    }

    // The native side is started before the observer is added, so scope changes it forwards have a
    // started native side to reach.
    initSentryNative(options);
    options.addScopeObserver(new NdkScopeObserver(options));

    options.setDebugImagesLoader(new DebugImagesLoader(options, new NativeModuleListLoader()));
  }

  public static void close() {
    shutdown();
  }
}
