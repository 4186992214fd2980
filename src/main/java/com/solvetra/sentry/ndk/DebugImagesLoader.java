/*
 * Keeps the process's native module list behind the instance lock. loadDebugImages fills the cache
 * on first use. loadDebugImagesForAddresses filters the cached list by address ranges.
 * clearDebugImages empties both the native and Java copies, so the next load asks the native side
 * again.
 */
package com.solvetra.sentry.ndk;

import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.IDebugImagesLoader;
import io.sentry.protocol.DebugImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists the native modules loaded in the process (from native code, once, then cached), for the
 * debug_meta of native crash events.
 */
final class DebugImagesLoader implements IDebugImagesLoader {
  private final SentryOptions options;
  private final NativeModuleListLoader moduleListLoader;
  /**
   * Null until a native load succeeds; reads and writes go through the synchronized methods.
   */
  private List<DebugImage> debugImages;

  DebugImagesLoader(final SentryOptions options, final NativeModuleListLoader moduleListLoader) {
    this.options = options;
    this.moduleListLoader = moduleListLoader;
  }

  @Override
  public synchronized List<DebugImage> loadDebugImages() {
    // A throwing or null native result leaves the field null, so each later call asks the native
    // side again and returns null until it succeeds.
    if (debugImages == null) {
      try {
        DebugImage[] images = moduleListLoader.nativeLoadModuleList();
        if (images != null) {
          debugImages = new ArrayList<>(Arrays.asList(images));
        }
      } catch (Throwable e) {
        options.getLogger().log(SentryLevel.ERROR, e, "Failed to load debug images.");
      }
    }
    return debugImages;
  }

  /**
   * The images whose address range holds one of the given hex addresses.
   */
  @Override
  public Set<DebugImage> loadDebugImagesForAddresses(final Set<String> addresses) {
    List<DebugImage> images = loadDebugImages();
    if (images == null) {
      // Null means no module list could be loaded; an empty set means none matched.
      return null;
    }
    Set<DebugImage> found = new LinkedHashSet<>();
    for (DebugImage image : images) {
      // Images without an address or a size cannot be range-checked and are skipped.
      if (image.getImageAddr() == null || image.getImageSize() == null) {
        continue;
      }
      // Strips an optional 0x prefix and parses the rest as unsigned hex, so high addresses do not
      // overflow. For example, addr 0x7f00001000 with size 0x2000 covers [0x7f00001000,
      // 0x7f00003000), so 7f00002abc matches. A non-hex address throws NumberFormatException out
      // of this method.
      long start = Long.parseUnsignedLong(image.getImageAddr().replaceFirst("^0[xX]", ""), 16);
      long end = start + image.getImageSize();
      for (String address : addresses) {
        long value = Long.parseUnsignedLong(address.replaceFirst("^0[xX]", ""), 16);
        if (Long.compareUnsigned(value, start) >= 0 && Long.compareUnsigned(value, end) < 0) {
          found.add(image);
          // The first matching address is enough. The LinkedHashSet keeps images in list order
          // without duplicates.
          break;
        }
      }
    }
    return found;
  }

  @Override
  public synchronized void clearDebugImages() {
    try {
      moduleListLoader.nativeClearModuleList();
    } catch (Throwable e) {
      options.getLogger().log(SentryLevel.ERROR, e, "Failed to clear debug images.");
    }
    // The cache is dropped even when the native clear failed.
    debugImages = null;
  }
}
