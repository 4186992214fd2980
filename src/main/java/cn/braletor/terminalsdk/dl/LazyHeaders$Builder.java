package cn.braletor.terminalsdk.dl;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A builder class for {@link LazyHeaders}. */
public final class LazyHeaders$Builder {
  private static final String userAgent; 
  
  private static final Map defaultHeaders;
  
  /**
   * Starts as the shared, unmodifiable defaultHeaders. While headersShared is true, the map must
   * be copied before any change.
   */
  private Map headers;

  private boolean headersShared = true;
  private boolean defaultAcceptEncoding = true;
  private boolean defaultUserAgent = true;
  
  public LazyHeaders$Builder() {
    this.headers = defaultHeaders;
  }

  /** Adds a header with a string value. */
  public LazyHeaders$Builder addHeader(String name, String value) {
    return addHeader(name, new StringHeaderFactory(value));
  }

  /**
   * Adds a header with a {@link LazyHeaderFactory} whose value will be computed at request
   * construction time.
   *
   * <p>If a header with the same {@code name} has already been added/set by default then it's
   * value is overridden by this header.
   */
  public LazyHeaders$Builder addHeader(String name, LazyHeaderFactory lazyHeaderFactory) {
    // While a default is still in place, adding Accept-Encoding or User-Agent replaces it instead
    // of appending. For example, adding Accept-Encoding gzip gives "gzip", not "identity,gzip".
    if ((defaultAcceptEncoding && "Accept-Encoding".equalsIgnoreCase(name))
        || (defaultUserAgent && "User-Agent".equalsIgnoreCase(name))) {
      return setHeader(name, lazyHeaderFactory);
    }
    ensureHeadersCopied();
    getOrCreateHeaderList(name).add(lazyHeaderFactory);
    return this;
  }

  /** Sets a header with a string value. */
  public LazyHeaders$Builder setHeader(String name, String value) {
    return setHeader(name, value == null ? null : new StringHeaderFactory(value));
  }

  /**
   * Sets or replaces a header with a {@link LazyHeaderFactory} whose value will be computed at
   * request construction time.
   */
  public LazyHeaders$Builder setHeader(String name, LazyHeaderFactory lazyHeaderFactory) {
    ensureHeadersCopied();
    // A null factory removes the header entirely, including a default one.
    if (lazyHeaderFactory == null) {
      headers.remove(name);
    } else {
      List factories = getOrCreateHeaderList(name);
      factories.clear();
      factories.add(lazyHeaderFactory);
    }
    // After an explicit set the default flag is cleared, so a later addHeader for that name
    // appends.
    if (defaultAcceptEncoding && "Accept-Encoding".equalsIgnoreCase(name)) {
      defaultAcceptEncoding = false;
    }

    if (defaultUserAgent && "User-Agent".equalsIgnoreCase(name)) {
      defaultUserAgent = false;
    }
    return this;
  }

  /** Returns an immutable {@link LazyHeaders} instance. */
  public LazyHeaders build() {
    headersShared = true;
    // Later changes copy the headers first, so the built instance is not affected.
    return new LazyHeaders(headers);
  }

  private Map copyHeaders() {
    Map copy = new HashMap(headers.size());
    for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
      // Each list is copied as well. The default singleton lists cannot be added to, and instances
      // already built keep their old lists.
      copy.put((String) entry.getKey(), new ArrayList((Collection) entry.getValue()));
    }
    return copy;
  }

  private List getOrCreateHeaderList(String name) {
    List factories = (List)headers.get(name);
    if (factories == null) {
      factories = new ArrayList();
      headers.put(name, factories);
    }
    return factories;
  }

  private void ensureHeadersCopied() {
    if (headersShared) {
      headersShared = false;
      headers = copyHeaders();
    }
  }

  static {
    // User-Agent is taken from the http.agent system property and left out when that property is
    // empty.
    userAgent = System.getProperty("http.agent");
    Map temp = new HashMap(2);
    if (!TextUtils.isEmpty(userAgent)) {
      temp.put("User-Agent",
          Collections.singletonList(new StringHeaderFactory(userAgent)));
    }
    // identity asks the server for an unencoded body.
    temp.put("Accept-Encoding",
        Collections.singletonList(new StringHeaderFactory("identity")));
    defaultHeaders = Collections.unmodifiableMap(temp);
  }

}
