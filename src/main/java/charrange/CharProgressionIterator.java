/*
 * Walks chars from a first to a last value by a fixed step and stops after the value equal to the
 * end. The constructor decides up front whether the range is empty, and the iterator is read-only.
 */
package charrange;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class CharProgressionIterator implements Iterator {
  public final int step;
  public final int end;
  public boolean hasNext;
  public int next;

  public final void throwUnsupported() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  public CharProgressionIterator(char first, char last, int step) {
    this.step = step;
    this.end = last;
    boolean notEmpty;
    if (step > 0) {
      notEmpty = first <= last;
    } else {
      notEmpty = first >= last;
    }

    this.hasNext = notEmpty;
    // An empty range parks next at last, so the first nextChar sees value equal to end with
    // hasNext already false and throws.
    char initial = this.hasNext ? first : last;
    this.next = initial;
  }

  @Override
  public final boolean hasNext() {
    return this.hasNext;
  }

  public final Object nextChar() {
    int value = this.next;
    if (value != this.end) {
      this.next += this.step;
    } else {
      if (!this.hasNext) {
        throw new NoSuchElementException();
      }

      this.hasNext = false;
    }

    return (char) value;
  }

  @Override
  public final Object next() {
    return this.nextChar();
  }

  @Override
  public final void remove() {
    this.throwUnsupported();
  }
}
