/*
 * Mirrors each Sentry scope change into the native layer. Every override turns its arguments into
 * plain strings and makes one NativeScope call inside a try. Catching Throwable also catches
 * errors from the native link itself, not only exceptions.
 */
package com.solvetra.sentry.ndk;

import io.sentry.Breadcrumb;
import io.sentry.DateUtils;
import io.sentry.ScopeObserverAdapter;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.protocol.User;

import java.util.Locale;
import java.util.Map;

/**
 * Forwards the scope's user, breadcrumbs, tags and extras to the native side, so native crash
 * reports carry them. A failing native call is logged and the scope change goes on.
 */
final class NdkScopeObserver extends ScopeObserverAdapter {
  private final SentryOptions options;

  NdkScopeObserver(final SentryOptions options) {
    this.options = options;
  }

  @Override
  public void setUser(final User user) {
    try {
      // A null user clears the native user instead of sending null fields.
      if (user == null) {
        NativeScope.nativeRemoveUser();
      } else {
        // Only the id, email, username and IP address reach the native side; other User fields are
        // not forwarded.
        NativeScope.nativeSetUser(user.getId(), user.getEmail(), user.getUsername(), user.getIpAddress());
      }
    } catch (Throwable e) {
      options.getLogger().log(SentryLevel.ERROR, e, "Scope sync setUser failed.");
    }
  }

  @Override
  public void addBreadcrumb(final Breadcrumb crumb) {
    try {
      // Locale.ROOT makes the lowercasing independent of the device locale, so WARNING always
      // becomes "warning". A missing level is sent as null.
      String level = crumb.getLevel() == null ? null : crumb.getLevel().name().toLowerCase(Locale.ROOT);
      String data = null;
      Map<String, Object> values = crumb.getData();
      // A non-empty data map is serialized with the options' serializer; an empty one is sent as
      // null.
      if (!values.isEmpty()) {
        data = options.getSerializer().serialize(values);
      }
      // DateUtils turns the breadcrumb's Date into the timestamp string the native call takes.
      NativeScope.nativeAddBreadcrumb(DateUtils.getTimestamp(crumb.getTimestamp()), crumb.getMessage(),
          crumb.getType(), crumb.getCategory(), level, data);
    } catch (Throwable e) {
      options.getLogger().log(SentryLevel.ERROR, e, "Scope sync addBreadcrumb failed.");
    }
  }

  @Override
  public void setTag(final String key, final String value) {
    try {
      NativeScope.nativeSetTag(key, value);
    } catch (Throwable e) {
      // The key is passed as a format argument, so the log names the tag that failed.
      options.getLogger().log(SentryLevel.ERROR, e, "Scope sync setTag(%s) failed.", key);
    }
  }

  @Override
  public void removeTag(final String key) {
    try {
      NativeScope.nativeRemoveTag(key);
    } catch (Throwable e) {
      options.getLogger().log(SentryLevel.ERROR, e, "Scope sync removeTag(%s) failed.", key);
    }
  }

  @Override
  public void setExtra(final String key, final String value) {
    try {
      // Extras arrive already as strings and are forwarded unchanged, like tags.
      NativeScope.nativeSetExtra(key, value);
    } catch (Throwable e) {
      options.getLogger().log(SentryLevel.ERROR, e, "Scope sync setExtra(%s) failed.", key);
    }
  }

  @Override
  public void removeExtra(final String key) {
    try {
      NativeScope.nativeRemoveExtra(key);
    } catch (Throwable e) {
      options.getLogger().log(SentryLevel.ERROR, e, "Scope sync removeExtra(%s) failed.", key);
    }
  }
}
