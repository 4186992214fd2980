/*
 * One object acts as Sentry Android options configurator, HTTP connection and request factory,
 * mini-app startup hook and host resolver, and passes itself to the helpers it delegates to.
 * Configuration adds an NDK integration and an app event processor; requests are built on
 * HttpURLConnection from a request's url, method and headers. The mode in a is fixed at
 * construction: 24 by default, otherwise as given.
 */
package io.sentry.hints;

import android.content.Intent;
import android.text.TextUtils;

import com.pelravo.js_view_app.StartUpHook;
import com.pelravo.js_view_app.StartUpHookHelper;
import com.pelravo.js_view_app.bean.MiniAppInfo;
import com.pelravo.js_view_app.bean.MiniAppParams;
import com.pelravo.js_view_app.util.Common;
import com.pelravo.js_view_app.util.http.HostLookup;
import com.pelravo.js_view_app.util.http.HttpConnection;
import com.pelravo.js_view_app.util.http.JSViewHttpProxy;
import com.pelravo.js_view_app.util.http.SentryTransportConnection;
import com.solvetra.sentry.ndk.SentryNdk;

import events.AppEventProcessor;

import io.sentry.Sentry;
import io.sentry.android.core.NdkIntegration;
import io.sentry.android.core.SentryAndroidOptions;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import request.HintFactory;
import request.HttpRequest2;
import request.HttpResponse;

public final class i implements HintFactory, Sentry.OptionsConfiguration<SentryAndroidOptions>,
    StartUpHook, JSViewHttpProxy {
  // selects which behaviour the shared methods use
  public int a;

  public i() {
    this.a = 24;
  }

  public i(int mode) {
    this.a = mode;
  }

  /**
   * The argument is ignored; mode 4 sends lookup through HostLookup.
   */
  public i(Object o) {
    this(4);
  }

  @Override
  public void configure(SentryAndroidOptions options) {
    SentryAndroidOptions androidOptions = options;
    try {
      // NdkIntegration is built through its Class-taking constructor with SentryNdk.class; if that
      // fails the trace is printed and only the event processor below is added.
      Constructor<NdkIntegration> constructor = NdkIntegration.class.getConstructor(Class.class);
      androidOptions.addIntegration(constructor.newInstance(SentryNdk.class));
    } catch (Exception e) {
      e.printStackTrace();
    }
    androidOptions.addEventProcessor(new AppEventProcessor());
  }

  @Override
  public HttpConnection openConnection(URL url) {
    return new SentryTransportConnection(url);
  }

  @Override
  public HttpResponse doRequest(HttpRequest2 request) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(request.url)
        .openConnection();
    // A null or empty method leaves HttpURLConnection's default of GET.
    if (!TextUtils.isEmpty(request.method)) {
      connection.setRequestMethod(request.method);
    }
    final HashMap<String, String> headers = request.headers;
    // headers must be non-null because it is iterated directly; each entry overwrites any earlier
    // value set for the same key.
    for (String key : headers.keySet()) {
      connection.setRequestProperty(key, headers.get(key));
    }
    // The connection is not opened here; the response receives it still unconnected.
    return new HttpResponse(connection);
  }

  // StartUpHook 实现
  @Override
  public void onStartMiniApp(final MiniAppParams appParams,
      final MiniAppInfo appInfo,
      final Common.CommonResultCallback callback) {
    // Each startup hook forwards its arguments to StartUpHookHelper together with this instance.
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
  public List lookup(String hostname) {
    // Mode 4 and the default system lookup are the same: InetAddress.getAllByName, with a null
    // hostname or an NPE from the resolver surfacing as UnknownHostException.
    return HostLookup.lookup(this, hostname);
  }
}
