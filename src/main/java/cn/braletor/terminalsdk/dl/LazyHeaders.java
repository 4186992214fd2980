package cn.braletor.terminalsdk.dl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An {@link Headers} implementation that lazily calculates header values from a set of {@link
 * LazyHeaderFactory} objects.
 *
 * <p>Headers are calculated the first time {@link #getHeaders()} is called so that objects that are
 * expensive to generate can be generated lazily.
 */
public final class LazyHeaders implements Headers {
  /**
   * Maps each header name to a List of LazyHeaderFactory. The map is a read-only view; the lists
   * themselves are not copied.
   */
  private final Map headers;
  // Calculated lazily and therefore volatile and guarded by this when necessary.
  private volatile Map cachedHeaders;

  public LazyHeaders(Map headers) {
    this.headers = Collections.unmodifiableMap(headers);
  }

  @Override
  public Map getHeaders() {
    // The factories run once. Later calls return the same unmodifiable map, and the volatile field
    // makes the double check hold across threads.
    if (cachedHeaders == null) {
      synchronized (this) {
        if (cachedHeaders == null) {
          cachedHeaders = Collections.unmodifiableMap(generateHeaders());
        }
      }
    }
    return cachedHeaders;
  }

  private Map generateHeaders() {
    Map result = new HashMap();
    for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
      StringBuilder sb = new StringBuilder();
      List factories = (List)entry.getValue();
      // Several values for one name are joined with commas: factories returning "a" and "b" give
      // "a,b".
      for (int i = 0; i < factories.size(); ++i) {
        LazyHeaderFactory factory = ((LazyHeaderFactory)factories.get(i));
        sb.append(factory.buildHeader());
        if (i != factories.size() - 1) {
          sb.append(',');
        }
      }
      result.put((String) entry.getKey(), sb.toString());
    }
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // Equality and hashing use the factories, not their computed values, so they never force
    // header generation.
    if (o instanceof LazyHeaders) {
      LazyHeaders other = (LazyHeaders) o;
      return headers.equals(other.headers);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return headers.hashCode();
  }

  @Override
  public String toString() {
    return "LazyHeaders{"
        + "headers="
        + headers
        + '}';
  }

}
