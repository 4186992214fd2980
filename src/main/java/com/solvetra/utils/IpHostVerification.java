/*
 * Installs a hostname verifier that checks the certificate against a given host name.
 */
package com.solvetra.utils;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS set-up of a connection whose URL names an IP in place of the host: the certificate is then
 * checked against the original host name.
 */
public final class IpHostVerification {
  private IpHostVerification() {
  }

  public static void configureSsl(HttpsURLConnection conn, final String host) {
    // With a null host, the connection keeps its default verifier.
    if (host == null) {
      return;
    }
    // The hostname the connection passes in is ignored, and the session is checked against host
    // under OkHttp's rules.
    conn.setHostnameVerifier((hostname, session) -> OkHostnameVerifier.INSTANCE.verify(host, session));
  }
}
