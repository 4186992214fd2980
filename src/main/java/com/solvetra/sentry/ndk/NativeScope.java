/*
 * Exposes static native methods that pass tags, extras, user fields and breadcrumbs to native
 * code. Each key or field is passed as a plain String. Removal methods take only the key, or
 * nothing for the user. A breadcrumb's timestamp, level and data also cross as Strings, so callers
 * format them before the call.
 */
package com.solvetra.sentry.ndk;

import scope.NativeScopeApi;

final class NativeScope implements NativeScopeApi {
  public NativeScope() {}

  public static native void nativeSetTag(String key, String value);

  public static native void nativeRemoveTag(String key);

  public static native void nativeSetExtra(String key, String value);

  public static native void nativeRemoveExtra(String key);

  public static native void nativeSetUser(String id, String email, String username, String ipAddress);

  public static native void nativeRemoveUser();

  public static native void nativeAddBreadcrumb(
      String timestampString,
      String message,
      String type,
      String category,
      String level,
      String data);
}
