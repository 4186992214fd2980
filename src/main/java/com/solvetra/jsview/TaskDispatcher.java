package com.solvetra.jsview;

import com.pelravo.chmarket.MainActivity;
import com.pelravo.js_view_app.NetworkCheckRunnable;
import com.pelravo.js_view_app.localization.JSLocalizationUtil;
import com.solvetra.jsview.loader.core.IdleGuard;

import dispatch.SwitchTask;

import io.sentry.IOptionsObserver;
import io.sentry.SentryOptions;
import io.sentry.g2;
import io.sentry.cache.PersistingOptionsObserver;
import io.sentry.protocol.SdkVersion;

import java.util.Map;

/**
 * Runs one action chosen by code. payload must have the type that code expects, or the cast throws
 * ClassCastException.
 */
public final class TaskDispatcher implements Runnable {
    public final int code;
    public final Object payload;

    public TaskDispatcher(final int i, final Object o) {
        this.code = i;
        this.payload = o;
    }

    @Override
    public final void run() {
        final int i = this.code;
        final Object o = this.payload;
        switch(i) {
           case 0:
               JsView.refreshViewNetStatus(((JsView)o));
               return;
           case 1:
               CoreSlot.drainQueue((CoreSlot)o);
               return;
           case 2:
               IdleGuard.runPending((IdleGuard)o);
               return;
           case 3:
               MainActivity.checkVersion((MainActivity)o);
               return;
           case 4:
               ((NetworkCheckRunnable)o).proxy.loadUrl();
               return;
           case 5:
               ((JSLocalizationUtil.LocalizationCallback)o).onJSNothingToUpdate();
               return;
           default:
               // Any other code treats payload as SentryOptions.
               SentryOptions options = (SentryOptions)o;
               ThreadLocal threadLocal = g2.a_5;
               for (IOptionsObserver observer : options.getOptionsObservers()) {
                   String release = options.getRelease();
                   // Every options observer must be a PersistingOptionsObserver, or the cast
                   // throws ClassCastException.
                   PersistingOptionsObserver persistingObserver = (PersistingOptionsObserver) observer;
                   persistingObserver.b(new io.sentry.cache.d(persistingObserver, release, 2));
                   String proguardUuid = options.getProguardUuid();
                   persistingObserver.b(new io.sentry.cache.d(persistingObserver, proguardUuid, 0));
                   SdkVersion sdkVersion = options.getSdkVersion();
                   persistingObserver.b(new SwitchTask(persistingObserver, sdkVersion, 25));
                   String dist = options.getDist();
                   persistingObserver.b(new io.sentry.cache.d(persistingObserver, dist, 1));
                   String environment = options.getEnvironment();
                   persistingObserver.b(new io.sentry.cache.d(persistingObserver, environment, 3));
                   Map<String, String> tags = options.getTags();
                   persistingObserver.b(new SwitchTask(persistingObserver, tags, 26));
               }
               return;
        }
    }
}
