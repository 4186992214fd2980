package charrange;

import java.util.Iterator;

public abstract class CharProgression implements Iterable {
  public final char start;
  public final char end;
  public final int step;

  public CharProgression() {
    this.start = '\u0001';
    this.end = '\u0000';
    this.step = 1;
  }

  @Override
  public final Iterator iterator() {
    return new CharProgressionIterator(this.start, this.end, this.step);
  }
}
