/*
 * Returns every event unchanged, whatever the hint, so the processor drops and alters nothing.
 */
package events;

import io.sentry.EventProcessor;
import io.sentry.Hint;
import io.sentry.SentryEvent;

/**
 * The app's own processor of Sentry events. It passes each event on as it is.
 */
public final class AppEventProcessor implements EventProcessor {

  @Override
  public SentryEvent process(SentryEvent event, Hint hint) {
    return event;
  }
}
