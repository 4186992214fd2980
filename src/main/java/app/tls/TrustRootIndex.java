package app.tls;

import java.security.cert.X509Certificate;

/** Finds the trusted CA certificate that signed a certificate, if there is one. */
public interface TrustRootIndex {
  /**
   * Returns null when no trusted certificate signed cert.
   */
  X509Certificate findTrustRoot(X509Certificate cert);
}
