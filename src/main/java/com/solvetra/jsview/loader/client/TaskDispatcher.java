package com.solvetra.jsview.loader.client;

import android.os.Bundle;

import com.pelravo.js_view_app.MiniApp;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.http.RequestTraceInfo;
import com.pelravo.js_view_app.view.MiniAppHost;

import dispatch.DispatchTask;

import io.sentry.Baggage;
import io.sentry.ILogger;
import io.sentry.IScope;
import io.sentry.ITransaction;
import io.sentry.Scope;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.cache.AndroidEnvelopeCache;
import io.sentry.android.core.internal.gestures.SentryGestureListener;
import io.sentry.android.core.y_2;
import io.sentry.cache.b_2;
import io.sentry.e1_2;
import io.sentry.instrumentation.file.FileIOSpanManager;
import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;
import io.sentry.protocol.SentryId;
import io.sentry.protocol.User;
import io.sentry.q3;
import io.sentry.y0_2;
import io.sentry.y1;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared callback implementation; {@code kind} selects the behaviour where several apply.
 */
public final class TaskDispatcher
    implements
        LoaderClient.EventListener,
        MiniApp.ReloadAble,
        y0_2,
        io.sentry.util.a_2,
        y1,
        FileIOSpanManager.FileIOCallable
{
    /**
     * Only call() and clearScopeIfMatch() branch on kind. Every other method assumes the target
     * and argument types its constructor call supplied.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskDispatcher(Object target, Object argument, int _kind) {
        kind=_kind;
        this.target=target;
        this.argument=argument;
    }

    /**
     * The baggage is created on first use and filled only while mutable, then frozen. Later calls
     * leave existing values alone. The transaction, sample-rate and sampled keys are set
     * explicitly to null.
     */
    public final void addBaggageHeaders(RequestTraceInfo connection) {
        SentryOptions options = (SentryOptions) this.target;
        IScope transaction = (IScope) this.argument;
        Baggage baggage = (Baggage) connection.baggage;
        if (baggage == null) {
            baggage = new Baggage(options.getLogger());
            connection.baggage = baggage;
        }
        if (baggage.mutable) {
            Scope s = (Scope) transaction;

            final RequestTraceInfo sentryTraceHeader = s.propagationContext;
            final User user = s.user;

            baggage.set("sentry-trace_id", ((SentryId) sentryTraceHeader.traceId).toString());
            baggage.set("sentry-public_key", (String) new RequestTraceInfo(options.getDsn()).publicKey);
            baggage.set("sentry-release", options.getRelease());
            baggage.set("sentry-environment", options.getEnvironment());
            baggage.set("sentry-user_segment", user != null ? Baggage.getSegment(user) : null);
            baggage.set("sentry-transaction", null);
            baggage.set("sentry-sample_rate", null);
            baggage.set("sentry-sampled", null);
            baggage.mutable = false;
        }
    }

    @Override
    public final void accept(Object event) {
        b_2 cache = (AndroidEnvelopeCache) this.target;
        SentryOptions options = (SentryAndroidOptions) this.argument;
        y_2 hint = (y_2) event;

        int ignored = AndroidEnvelopeCache.i;
        cache.getClass();
        Long timestamp = hint.d();
        ILogger logger = options.getLogger();
        SentryLevel level = SentryLevel.DEBUG;
        logger.log(level, "Writing last reported ANR marker with timestamp %d", timestamp);

        SentryOptions options0 = cache.a_5;
        String cacheDirPath = options0.getCacheDirPath();
        if (cacheDirPath == null) {
            options0.getLogger()
                .log(
                    level,
                    "Cache dir path is null, the ANR marker will not be written");
            return;
        }

        File file = new File(cacheDirPath, "last_anr_report");
        // FileOutputStream truncates the file, so only the latest marker survives.
        try (OutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(String.valueOf(timestamp).getBytes(b_2.g));
            outputStream.flush();
        } catch (Throwable e3) {
            options0.getLogger()
                .log(
                    SentryLevel.ERROR,
                    "Error writing the ANR marker to the disk", e3);
        }
    }

    @Override
    public final Object b() {
        androidx.core.view.g_2 holder = (androidx.core.view.g_2) this.target;
        e1_2 source = (e1_2) this.argument;

        holder.getClass();
        // Tries I, then F, then L. An exception from L reaches the caller.
        Number valueOf;
        try {
            valueOf = source.I();
        } catch (Exception e) {
            try {
                valueOf = source.F();
            } catch (Exception e2) {
                valueOf = source.L();
            }
        }
        return valueOf;
    }

    @Override
    public final void c(IScope transaction) {
        SentryGestureListener tracker = (SentryGestureListener) this.target;
        ITransaction scope = (ITransaction) this.argument;

        tracker.getClass();
        Scope s = (Scope) transaction;
        // Checking and setting under transactionLock keeps two threads from both seeing null. An
        // existing transaction is never replaced.
        synchronized (s.transactionLock) {
            if (s.transaction == null) {
                ((Scope) transaction).setTransaction(scope);
            } else {
                tracker.options
                    .getLogger()
                    .log(
                        SentryLevel.DEBUG,
                        "Transaction '%s' won't be bound to the Scope since there's one already in there.",
                        scope.getName());
            }
        }
    }

    @Override
    public final Object call() throws IOException {
        // Kind 9 reads one byte into the AtomicInteger and returns 1, or 0 at end of stream. Kind
        // 10 returns the count read into the array, which is -1 at end. Any other kind writes the
        // whole array and returns its length.
        switch (kind){
            case 9:
                int read = ((SentryFileInputStream) target).delegate.read();
                ((AtomicInteger) argument).set(read);
                return read != -1 ? 1 : 0;

            case 10:
                return Integer.valueOf(((SentryFileInputStream) target).delegate.read((byte[]) argument));
            default:
                ((SentryFileOutputStream) target).delegate.write((byte[]) argument);
                return Integer.valueOf(((byte[]) argument).length);
        }
    }

    public final void clearScopeIfMatch(ITransaction scope) {
        // The scope is cleared only when the given transaction is the same instance as the
        // expected one. Kinds 3 and 5 compare with target; the rest compare with the tracker's
        // active transaction.
        switch (kind) {
            case 3: {
                q3 tracer = (q3) this.target;
                IScope transaction = (IScope) this.argument;
                tracer.getClass();
                if (scope == tracer) {
                    ((Scope) transaction).clearTransaction();
                }
                return;
            }
            case 5: {
                ITransaction expected = (ITransaction) this.target;
                IScope transaction = (IScope) this.argument;
                if (scope == expected) {
                    ((Scope) transaction).clearTransaction();
                }
                return;
            }
            default: {
                SentryGestureListener tracker = (SentryGestureListener) this.target;
                IScope transaction = (IScope) this.argument;
                if (scope == tracker.activeTransaction) {
                    ((Scope) transaction).clearTransaction();
                }
                return;
            }
        }
    }

    @Override
    public final void onEventFire(String entry, Bundle aArguments){
        // Here target is the expected event name and argument the expected arg0, as set by
        // testEventFire.
        DebugCallApi.dispatchEventFire((String)target, (String) argument, entry, aArguments);
    }

    @Override
    public final void reload(MiniApp entry) {
        MiniAppHost host = (MiniAppHost) this.target;
        MiniAppParams miniAppParams = (MiniAppParams) this.argument;
        // A core matching the params' version range, or the default range, is ensured first. Then
        // a kind-17 DispatchTask runs against the host's current mini app.
        host.item.ensureCoreThenRun(miniAppParams.getCoreVersionRangeWithDefault(), miniAppParams, new DispatchTask(host, miniAppParams, 17), host.item.getMiniApp(), miniAppParams);
    }
}
