/*
 * Headers implementation whose getHeaders always returns the shared immutable empty map.
 */
package cn.braletor.terminalsdk.dl;

import java.util.Collections;
import java.util.Map;

final class EmptyHeaders implements Headers {
  @Override
  public Map getHeaders() {
    return Collections.emptyMap();
  }

  public EmptyHeaders() {
  }
}
