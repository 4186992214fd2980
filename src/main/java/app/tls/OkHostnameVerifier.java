/*
 * Checks whether a server certificate covers a host. The SSLSession entry point takes the first
 * peer certificate. An IP literal is then compared against iPAddress subject alternative names,
 * and any other host against dNSName ones, which may use a single leading wildcard label. The
 * common name is never read, so a certificate without subject alternative names matches no host.
 */
package app.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;


/**
 * Verifies that the hostname from the server's TLS certificate matches the hostname that the
 * user actually connected to. Each hostname is verified as either an IP address or a DNS name
 * against the subject alternative names of the certificate.
 */
public final class OkHostnameVerifier implements HostnameVerifier {
  public static final OkHostnameVerifier INSTANCE = new OkHostnameVerifier();

  @Override public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // An SSLException from getPeerCertificates, such as for an unverified peer, yields false.
      return verify(host, (X509Certificate) certificates[0]);
    } catch (SSLException e) {
      return false;
    }
  }

  /**
   * Returns true if {@code certificate} matches {@code hostname}.
   */
  public static boolean verify(String host, X509Certificate certificate) {
    return okhttp3.internal.Util.verifyAsIpAddress(host)
        ? verifyIpAddress(host, certificate)
        : verifyHostname(host, certificate);
  }

  private static boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
    // 7: iPAddress subject alternative name
    List<String> altNames = getSubjectAltNames(certificate, 7);
    for (int i = 0, size = altNames.size(); i < size; i++) {
      // The IP comparison is plain case-insensitive text, so differently written forms of the same
      // address do not match.
      if (ipAddress.equalsIgnoreCase(altNames.get(i))) {
        return true;
      }
    }
    return false;
  }

  private static boolean verifyHostname(String hostname, X509Certificate certificate) {
    hostname = hostname.toLowerCase(Locale.US);
    // 2: dNSName subject alternative name
    for (String altName : getSubjectAltNames(certificate, 2)) {
      if (verifyHostname(hostname, altName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if {@code hostname} matches the domain name {@code pattern}.
   *
   * @param hostname the hostname, which must be in lowercase.
   */
  private static boolean verifyHostname(String hostname, String pattern) {
    if (hostname == null || hostname.length() == 0 || hostname.startsWith(".")
        || hostname.endsWith("..")) {
      // Invalid domain name
      return false;
    }
    if (pattern == null || pattern.length() == 0 || pattern.startsWith(".")
        || pattern.endsWith("..")) {
      // Invalid domain name
      return false;
    }
    // Both names get a trailing dot so absolute and relative forms compare equal: host "a.com" and
    // pattern "a.com." become the same string.
    if (!hostname.endsWith(".")) {
      hostname += '.';
    }
    if (!pattern.endsWith(".")) {
      pattern += '.';
    }
    pattern = pattern.toLowerCase(Locale.US);
    if (!pattern.contains("*")) {
      return hostname.equals(pattern);
    }
    // A wildcard is accepted only as the whole first label: "*.b.com" passes, while "a*.b.com" and
    // "*.*.com" return false.
    if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1) {
      return false;
    }
    if (hostname.length() < pattern.length()) {
      return false;
    }

    // A bare "*" pattern, which became "*." above, would match every single-label name, so it is
    // refused.
    if ("*.".equals(pattern)) {
      return false;
    }

    // The wildcard may only stand for a single label.
    String suffix = pattern.substring(1);
    // Tracing pattern "*.b.com" against "a.b.com.": the suffix ".b.com." starts at 1 and no dot
    // lies before it, so it matches. In "x.a.b.com." the suffix starts at 3 and a dot sits at 1,
    // so it fails.
    if (hostname.endsWith(suffix)) {
      int suffixStartIndexInHostname = hostname.length() - suffix.length();
      if (suffixStartIndexInHostname > 0) {
        int recentDotIndex = hostname.lastIndexOf('.', suffixStartIndexInHostname - 1);
        if (recentDotIndex == -1) {
          return true;
        }
      } else if (suffixStartIndexInHostname == 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns the values of one alternative-name type, 7 for iPAddress and 2 for dNSName. Short,
   * untyped or null-valued entries are skipped, and an absent extension or a parse failure gives
   * an empty list.
   */
  public static List<String> getSubjectAltNames(X509Certificate certificate, int type) {
    List<String> result = new ArrayList<>();
    try {
      Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (Object subjectAltName : subjectAltNames) {
        List<?> entry = (List<?>) subjectAltName;
        if (entry == null || entry.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType == type) {
          String altName = (String) entry.get(1);
          if (altName != null) {
            result.add(altName);
          }
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  /**
   * IP names come before DNS names in the combined list.
   */
  public static ArrayList<String> getSubjectAltNames(X509Certificate certificate) {
    List<String> ipSubjectAltNames = getSubjectAltNames(certificate, 7);
    List<String> dnsSubjectAltNames = getSubjectAltNames(certificate, 2);
    ArrayList<String> result = new ArrayList<>(ipSubjectAltNames.size() + dnsSubjectAltNames.size());
    result.addAll(ipSubjectAltNames);
    result.addAll(dnsSubjectAltNames);
    return result;
  }
}
