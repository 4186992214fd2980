/*
 * Groups CA certificates by subject name at construction. A lookup takes the given certificate's
 * issuer, fetches the CAs whose subject equals it, and returns the first whose public key verifies
 * the certificate's signature. Equality and hash code depend on the subject map alone.
 */
package app.tls;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A {@link TrustRootIndex} that indexes trusted CA certificates by their subject.
 */
public final class BasicTrustRootIndex implements TrustRootIndex {
  /**
   * A subject maps to a set because several CAs can share a subject name; insertion order decides
   * which one is tried first, and a certificate passed twice is stored once.
   */
  public final LinkedHashMap<X500Principal, Set<X509Certificate>> certsBySubject = new LinkedHashMap<>();

  public BasicTrustRootIndex(X509Certificate... caCerts) {
    for (X509Certificate caCert : caCerts) {
      X500Principal subject = caCert.getSubjectX500Principal();
      Set<X509Certificate> subjectCerts = certsBySubject.get(subject);
      if (subjectCerts == null) {
        subjectCerts = new LinkedHashSet<>(1);
        certsBySubject.put(subject, subjectCerts);
      }
      subjectCerts.add(caCert);
    }
  }

  @Override public X509Certificate findTrustRoot(X509Certificate cert) {
    // Find the subject by issuer.
    X500Principal issuer = cert.getIssuerX500Principal();
    Set<X509Certificate> subjectCerts = certsBySubject.get(issuer);
    if (subjectCerts == null) return null;

    // Check each of the certificates with the necessary subject to see if any signed the given cert.
    for (X509Certificate caCert : subjectCerts) {
      PublicKey publicKey = caCert.getPublicKey();
      try {
        // Any exception from verify moves on to the next candidate, so a null result covers both
        // an unknown issuer and no matching signature.
        cert.verify(publicKey);
        return caCert;
      } catch (Exception ignored) {
      }
    }

    return null;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    return other instanceof BasicTrustRootIndex
        && ((BasicTrustRootIndex) other).certsBySubject.equals(certsBySubject);
  }

  @Override public int hashCode() {
    return certsBySubject.hashCode();
  }
}
