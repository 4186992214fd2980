package com.solvetra.jsview.common_tools;

import android.os.SystemClock;

import com.solvetra.jsview.CallbackMarker;
import com.solvetra.jsview.EmbeddedSdkProxy;
import com.pelravo.js_view_app.util.http.SentryTransportConnection;

import io.sentry.a4;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.android.core.j0_2;
import io.sentry.android.core.v0_2;
import io.sentry.f2;
import io.sentry.k0_2;
import io.sentry.l0_2;
import io.sentry.l3;
import io.sentry.s1;
import io.sentry.x1;
import io.sentry.y0_2;
import io.sentry.y1;

import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * Implements several callback interfaces, with kind choosing the behavior in each method. The
 * object passed must have the type cast for that kind, or a ClassCastException follows.
 */
public final class SentryCallbackAdapter implements FileUtils.DeleteFilter, y1, y0_2, io.sentry.util.a_2, io.sentry.transport.f, f2, CallbackMarker {
    public final int kind;

    public SentryCallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override // io.sentry.f2
    public final void a(l3 options) {
        SentryAndroidOptions sentryAndroidOptions = (SentryAndroidOptions) options;
        int i = v0_2.b;
    }

    @Override // io.sentry.y1
    public final void accept(Object obj) {
        // Kinds 5 to 9 and unlisted kinds do nothing. Kinds 10 and 13 both call d(false), and 11
        // and 12 both call e(true).
        switch (this.kind) {
            case 4:
                j0_2 latchHolder = (j0_2) obj;
                Charset charset = s1.i;
                // A new latch is made each time because a CountDownLatch cannot be reset.
                latchHolder.c = new CountDownLatch(1);
                latchHolder.a = false;
                latchHolder.b = false;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                break;
            case 10:
                io.sentry.hints.j_2 hint = (io.sentry.hints.j_2) obj;
                hint.d(false);
                break;
            case 11:
                io.sentry.hints.g_2 flagHint = (io.sentry.hints.g_2) obj;
                flagHint.e(true);
                break;
            case 12:
                io.sentry.hints.g_2 flagHint2 = (io.sentry.hints.g_2) obj;
                flagHint2.e(true);
                break;
            case 13:
                io.sentry.hints.j_2 hint2 = (io.sentry.hints.j_2) obj;
                hint2.d(false);
                break;
        }
    }

    @Override // io.sentry.util.a_2
    public final Object b() {
        return null;
    }

    @Override // io.sentry.y0_2
    public final void c(k0_2 target) {
        // Kind 2 clears the collections; any other kind installs a new SentryTransportConnection.
        switch (this.kind) {
            case 2:
                x1 scope = (x1) target;
                a4 breadcrumbs = scope.g;
                scope.a = null;
                scope.d = null;
                scope.e = null;
                scope.f.clear();
                // Cleared before the loop so every observer receives the emptied breadcrumbs.
                breadcrumbs.clear();
                Iterator<l0_2> it = scope.k.getScopeObservers().iterator();
                while (it.hasNext()) {
                    it.next().setBreadcrumbs(breadcrumbs);
                }
                scope.h.clear();
                scope.i.clear();
                scope.j.clear();
                scope.a();
                scope.q.clear();
                break;
            default:
                x1 lockedScope = (x1) target;
                synchronized (lockedScope.o) {
                    SentryTransportConnection sentryTransportConnection = new SentryTransportConnection(2);
                    ((x1) target).r = sentryTransportConnection;
                    Object requestUrl = lockedScope.r.requestUrl;
                }
                break;
        }
    }

    @Override // io.sentry.transport.f
    public final long j() {
        int i = io.sentry.android.core.a_2.p;
        return SystemClock.uptimeMillis();
    }

    @Override // com.solvetra.jsview.common_tools.FileUtils.DeleteFilter
    public final boolean filterFile(String str) {
        // Kind 0 matches names starting with AppVer_. Other kinds defer to
        // EmbeddedSdkProxy.isVersionFileName.
        switch (this.kind) {
            case 0:
                return str.startsWith("AppVer_");
            default:
                return EmbeddedSdkProxy.isVersionFileName(str);
        }
    }
}
