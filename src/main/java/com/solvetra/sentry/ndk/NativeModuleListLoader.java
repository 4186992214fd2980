/*
 * Declares the two native entry points, which load the list of native modules as debug images and
 * clear it.
 */
package com.solvetra.sentry.ndk;

import io.sentry.protocol.DebugImage;

final class NativeModuleListLoader {
  public NativeModuleListLoader() {}

  public static native DebugImage[] nativeLoadModuleList();

  public static native void nativeClearModuleList();
}
