/*
 * A hint whose b() blocks for up to b milliseconds until a one-shot latch is released and reports
 * whether it was; subclasses define e and f on an event id.
 */
package io.sentry.hints;

import io.sentry.ILogger;
import io.sentry.a3;
import io.sentry.protocol.s_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class BlockingFlushHint implements f {
  public final long b;
  public final CountDownLatch a;
  public final ILogger c;

  public BlockingFlushHint(final long timeoutMillis, final ILogger logger) {
    this.b = timeoutMillis;
    this.a = new CountDownLatch(1);
    this.c = logger;
  }

  @Override
  public final boolean b() {
    try {
      return a.await(b, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      // The interrupt flag is restored so callers still see it, and the wait counts as failed.
      Thread.currentThread().interrupt();
      c.n(a3.ERROR, "Exception while awaiting for flush in BlockingFlushHint", e);
      return false;
    }
  }

  public abstract boolean e(s_2 eventId);

  public abstract void f(s_2 eventId);
}
