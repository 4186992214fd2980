package app.tls;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import charrange.FileUtils2;

/**
 * A certificate chain cleaner that uses a {@link TrustRootIndex} to order a certificate chain and
 * strip extraneous certificates.
 */
public final class CertificateChainCleaner extends FileUtils2 {
  public final TrustRootIndex trustRootIndex;

  public CertificateChainCleaner(TrustRootIndex trustRootIndex) {
    this.trustRootIndex = trustRootIndex;
  }

  /**
   * Returns the chain starting at the leaf (the first input element), with each next cert signing
   * the previous one. An empty input throws from removeFirst.
   */
  @Override public final List verifyChain(
      String hostname, List chain) throws SSLPeerUnverifiedException {
    Deque<X509Certificate> queue = new ArrayDeque<X509Certificate>(chain);
    List<X509Certificate> result = new ArrayList<>();
    result.add(queue.removeFirst());
    boolean foundTrustedCertificate = false;

    // At most 9 signers are followed.
    followIssuerChain:
    for (int c = 0; c < 9; c++) {
      X509Certificate toVerify = result.get(result.size() - 1);

      // If this cert has been signed by a trusted cert, use that. Add the trusted certificate to the
      // end of the chain unless it's the only certificate in the chain. This corner case can happen
      // when the chain only contains one self-signed certificate.
      X509Certificate trustedCert = trustRootIndex.findTrustRoot(toVerify);
      if (trustedCert != null) {
        if (result.size() > 1 || !toVerify.equals(trustedCert)) {
          result.add(trustedCert);
        }
        // A self-signed trusted cert ends the chain. A trusted intermediate keeps the walk going
        // so its own signer can be appended.
        if (verifyOnlyCertificateInChain(trustedCert)) {
          return result;
        }
        foundTrustedCertificate = true;
        continue;
      }

      // Search for a certificate in the chain that signed this certificate. This is linear in the
      // number of certificates, and potentially quadratic in the number of certificate signatures.
      for (X509Certificate p : queue) {
        if (verifySignature(toVerify, p)) {
          // Removing during iteration is fine only because the loop is left immediately. Each
          // input cert is used at most once.
          queue.remove(p);
          result.add(p);
          continue followIssuerChain;
        }
      }

      // We've reached the end of the chain. If any cert in the chain is trusted, we're good.
      if (foundTrustedCertificate) {
        return result;
      }

      throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
  }

  private boolean verifyOnlyCertificateInChain(X509Certificate cert) {
    return verifySignature(cert, cert);
  }

  private boolean verifySignature(X509Certificate toVerify, X509Certificate signingCert) {
    // The cheap name comparison runs before the costly signature check.
    if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) return false;

    try {
      toVerify.verify(signingCert.getPublicKey());
      return true;
    } catch (GeneralSecurityException verifyFailed) {
      return false;
    }
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    return other instanceof CertificateChainCleaner
        && ((CertificateChainCleaner) other).trustRootIndex.equals(trustRootIndex);
  }

  @Override public int hashCode() {
    return trustRootIndex.hashCode();
  }
}
