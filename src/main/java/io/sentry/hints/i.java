package io.sentry.hints;

import android.content.Intent;
import android.text.TextUtils;

import c1.d0_2;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;
import com.solvetra.sentry.ndk.NdkIntegration;
import com.solvetra.sentry.ndk.SentryNdk;
import com.pelravo.js_view_app.StartUpHook;
import com.pelravo.js_view_app.StartUpHookHelper;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.http.HostLookup;
import com.pelravo.js_view_app.util.http.HttpConnection;
import com.pelravo.js_view_app.util.http.JSViewHttpProxy;
import com.pelravo.js_view_app.util.http.SentryTransportConnection;

import events.AppEventProcessor;

import io.sentry.ILogger;
import io.sentry.a3;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.d3;
import io.sentry.e1_2;
import io.sentry.f2;
import io.sentry.i2;
import io.sentry.l2;
import io.sentry.l3;
import io.sentry.m2;
import io.sentry.n2;
import io.sentry.protocol.c0_2;
import io.sentry.protocol.n_2;
import io.sentry.protocol.q_2;
import io.sentry.protocol.s_2;
import io.sentry.r0_2;
import io.sentry.r1;
import io.sentry.s2;
import io.sentry.x2;
import io.sentry.y2;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import maps.H5StatReporter;

import request.HintFactory;
import request.HttpRequest2;
import request.HttpResponse;

import w0.b0_2;
import w0.m_2;

public final class i implements HintFactory, f2, StartUpHook,
    JSViewHttpProxy, r0_2, m2, io.sentry.clientreport.f, h_2, m0.b_2,
    w0.b_2, w0.k_2, m_2, d0_2, ObjectConstructor {
  public static i b;

  // selects which behaviour the shared methods use
  public int a;

  /**
   * Default mode 24 matches no case, so h returns d3, lookup uses system DNS and construct returns
   * a ConcurrentSkipListMap.
   */
  public i() {
    this.a = 24;
  }

  public i(int mode) {
    this.a = mode;
  }

  /**
   * The argument is ignored; mode 4 sends lookup through HostLookup and makes construct return a
   * TreeSet.
   */
  public i(Object o) {
    this(4);
  }

  /**
   * Looks for another pooled entry that matches the address, has a non-null h and is not the
   * current one. Returns null when none matches.
   */
  public static Socket i(w0.g_2 pool, w0.a_2 address, z0.e connection) {
    for (z0.b_2 next : pool.d) {
      if (next.g(address, null) && next.h != null && next != connection.b()) {
        // Precondition: connection.l is null and the current entry holds exactly one reference.
        // Anything else throws IllegalStateException.
        if (connection.l != null || connection.i_2.n.size() != 1) {
          throw new IllegalStateException();
        }
        Reference obj = (Reference) connection.i_2.n.get(0);
        // The socket is taken from the old entry before the reference moves to next, and the
        // caller receives it.
        Socket acquire = connection.c(true, false, false);
        connection.i_2 = next;
        next.n.add(obj);
        return acquire;
      }
    }
    return null;
  }

  /**
   * Reads one event field by name. Returns false for unknown names so the caller can handle them,
   * and true once the value is consumed.
   */
  public static boolean j(i2 event, String name,
      e1_2 objectReader, ILogger logger) {
    switch (name) {
      case "debug_meta": {
        event.n = (io.sentry.protocol.d) objectReader.S(
            logger, new io.sentry.d(24));
        break;
      }
      case "server_name": {
        event.k = objectReader.V();
        break;
      }
      case "contexts": {
        io.sentry.protocol.c result = io.sentry.d.e(objectReader, logger);
        // Merges into the existing contexts instead of replacing them.
        event.b.putAll(result);
        break;
      }
      case "environment": {
        event.g = objectReader.V();
        break;
      }
      case "breadcrumbs": {
        List list = objectReader.K(logger,
            new io.sentry.d(0));
        event.m = list;
        break;
      }
      case "sdk": {
        event.c = (q_2) objectReader.S(
            logger, new io.sentry.protocol.j_2(6));
        break;
      }
      case "dist": {
        event.l = objectReader.V();
        break;
      }
      case "tags": {
        Map tags = (Map) objectReader.R();
        event.e = H5StatReporter.copyOf(tags);
        break;
      }
      case "user": {
        event.i_2 = (c0_2) objectReader.S(
            logger, new io.sentry.protocol.j_2(17));
        break;
      }
      case "extra": {
        Map extra = (Map) objectReader.R();
        event.o = H5StatReporter.copyOf(extra);
        break;
      }
      case "event_id": {
        event.a_5 = (s_2) objectReader.S(
            logger, new io.sentry.protocol.j_2(8));
        break;
      }
      case "release": {
        event.f = objectReader.V();
        break;
      }
      case "request": {
        event.d = (n_2) objectReader.S(
            logger, new io.sentry.protocol.j_2(3));
        break;
      }
      case "platform": {
        event.h = objectReader.V();
        break;
      }
      default:
        return false;
    }
    return true;
  }

  /**
   * Attaches only the first pool entry that matches address and route. Does nothing if none
   * matches.
   */
  public static void k(
      w0.g_2 pool,
      w0.a_2 address,
      z0.e connection,
      b0_2 route) {
    for (z0.b_2 next : pool.d) {
      if (next.g(address, route)) {
        connection.a(next, true);
        return;
      }
    }
  }

  public static boolean l(l3 options,
      String className) {
    Class<?> clazz = m(className, options != null ? options.getLogger() : null);
    return clazz != null;
  }

  /**
   * Returns null on any failure. Throwable is caught so that errors from linking or static
   * initialisers also give null.
   */
  public static Class<?> m(String className,
      ILogger logger) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      if (logger != null) {
        logger.n(a3.DEBUG,
            "Class not available:".concat(className), e);
      }
    } catch (UnsatisfiedLinkError e) {
      if (logger != null) {
        logger.n(a3.ERROR,
            "Failed to load (UnsatisfiedLinkError) ".concat(className), e);
      }
    } catch (Throwable e) {
      if (logger != null) {
        logger.n(a3.ERROR,
            "Failed to initialize ".concat(className), e);
      }
    }

    return null;
  }

  /**
   * Keys are written in this fixed order. contexts is always written. tags, breadcrumbs and extra
   * are skipped when null or empty; other fields only when null.
   */
  public static void n(i2 event,
      r1 writer, ILogger logger) throws IOException {
    if (event.a_5 != null) {
      y2 jsonWriter = (y2) writer;
      jsonWriter.l("event_id");
      jsonWriter.s(logger, event.a_5);
    }

    y2 jsonWriter = (y2) writer;
    jsonWriter.l("contexts");
    jsonWriter.s(logger, event.b);

    if (event.c != null) {
      jsonWriter.l("sdk");
      jsonWriter.s(logger, event.c);
    }

    if (event.d != null) {
      jsonWriter.l("request");
      jsonWriter.s(logger, event.d);
    }

    if (event.e != null && !event.e.isEmpty()) {
      jsonWriter.l("tags");
      jsonWriter.s(logger, event.e);
    }

    if (event.f != null) {
      jsonWriter.l("release");
      jsonWriter.q(event.f);
    }

    if (event.g != null) {
      jsonWriter.l("environment");
      jsonWriter.q(event.g);
    }

    if (event.h != null) {
      jsonWriter.l("platform");
      jsonWriter.q(event.h);
    }

    if (event.i_2 != null) {
      jsonWriter.l("user");
      jsonWriter.s(logger, event.i_2);
    }

    if (event.k != null) {
      jsonWriter.l("server_name");
      jsonWriter.q(event.k);
    }

    if (event.l != null) {
      jsonWriter.l("dist");
      jsonWriter.q(event.l);
    }

    if (event.m != null && !event.m.isEmpty()) {
      jsonWriter.l("breadcrumbs");
      jsonWriter.s(logger, event.m);
    }

    if (event.n != null) {
      jsonWriter.l("debug_meta");
      jsonWriter.s(logger, event.n);
    }

    if (event.o != null && !event.o.isEmpty()) {
      jsonWriter.l("extra");
      jsonWriter.s(logger, event.o);
    }
  }

  @Override
  public void a(l3 options) {
    // Throws ClassCastException unless options is a SentryAndroidOptions.
    l3 androidOptions = (SentryAndroidOptions) options;
    try {
      Constructor<NdkIntegration> constructor = NdkIntegration.class.getConstructor(Class.class);
      // reading this field forces SentryNdk to be initialised
      int ndkState = SentryNdk.a;
      androidOptions.addIntegration(constructor.newInstance(SentryNdk.class));
    } catch (Exception e) {
      e.printStackTrace();
    }
    androidOptions.addEventProcessor(new AppEventProcessor());
  }

  /**
   * Client report callbacks are ignored in every mode.
   */
  @Override
  public void b(io.sentry.clientreport.d report, n2 envelope) {

  }

  @Override
  public void d(io.sentry.clientreport.d report, io.sentry
      .i item) {

  }

  @Override
  public void g(io.sentry.clientreport.d report,
      s2 dropCause) {

  }

  @Override
  public l2 h() {
    switch (a) {
      case 8: {
        return new x2();
      }
      default: {
        return new d3();
      }
    }
  }

  @Override
  public HttpConnection openConnection(URL url) {
    return new SentryTransportConnection(url);
  }

  @Override
  public HttpResponse doRequest(HttpRequest2 request) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(request.b)
        .openConnection();
    // When no method is given, HttpURLConnection keeps its default, GET.
    if (!TextUtils.isEmpty(request.a)) {
      connection.setRequestMethod(request.a);
    }
    final HashMap<String, String> headers = request.c;
    for (String key : headers.keySet()) {
      connection.setRequestProperty(key, headers.get(key));
    }
    return new y2(this, connection, 2);
  }

  // StartUpHook 实现
  @Override
  public void onStartMiniApp(final MiniAppParams appParams,
      final MiniAppInfo appInfo,
      final Common.CommonResultCallback callback) {
    StartUpHookHelper.startWithParams(this,
        appParams, appInfo, callback);
  }

  @Override
  public boolean onStartNativeActivity(Intent intent) {
    return StartUpHookHelper.interceptIntent(this, intent);
  }

  @Override
  public void onStartNativeApp(final Intent intent,
      final MiniAppInfo appInfo,
      final Common.CommonResultCallback callback) {
    StartUpHookHelper.startWithIntent(this,
        intent, appInfo, callback);
  }

  @Override
  public io.sentry.transport.g_2 f(l3 options,
      y2 requestCreator) {
    return new io.sentry.transport.d(options, new io.sentry.transport.n_2(options),
        options.getTransportGate(), requestCreator);
  }

  @Override
  public n2 e(n2 envelope) {
    return envelope;
  }

  @Override
  public int c(byte[] buffer, int offset, int count) {
    return count;
  }

  @Override
  public List lookup(String hostname) throws UnknownHostException {
    switch (this.a) {
      case 4: {
        return HostLookup.lookup(this, hostname);
      }
      default: {
        // Outside mode 4, a null hostname and an NPE from the resolver both surface as
        // UnknownHostException, so callers handle one exception type.
        if (hostname == null) throw new UnknownHostException("hostname == null");
        try {
          return Arrays.asList(InetAddress.getAllByName(hostname));
        } catch (NullPointerException e) {
          UnknownHostException unknownHostException = new UnknownHostException(
              "Broken system behaviour for dns lookup of ".concat(hostname));
          unknownHostException.initCause(e);
          throw unknownHostException;
        }
      }
    }
  }

  @Override
  public Object construct() {
    // Mode selects the container type. Any value outside 0–7, including the default 24, gives a
    // ConcurrentSkipListMap.
    switch (this.a) {
      case 0:
        return new ConcurrentHashMap();
      case 1: {
        return new TreeMap();
      }
      case 2: {
        return new LinkedHashMap();
      }
      case 3: {
        return new LinkedTreeMap();
      }
      case 4: {
        return new TreeSet();
      }
      case 5: {
        return new LinkedHashSet();
      }
      case 6: {
        return new ArrayDeque();
      }
      case 7: {
        return new ArrayList();
      }
      default:
        return new ConcurrentSkipListMap();
    }
  }
}
