/*
 * Plain holder pairing a URLSpan with start and end offsets and its text.
 */
package spans;

import android.text.style.URLSpan;

public final class SpanInfo {
  public URLSpan span;
  public int start;
  public int end;
  public String text;
}
