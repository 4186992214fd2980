package charrange;

public final class CharRange extends CharProgression {
  public static final int ZERO;

  static {
    ZERO = 0;
    new CharRange();
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof CharRange) {
      if (this.start > this.end && ((CharRange) other).start > ((CharRange) other).end) {
        return true;
      } else {
        return this.start == ((CharRange) other).start
            && this.end == ((CharRange) other).end;
      }
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    // Every empty range hashes to -1, which agrees with equals treating all of them as equal.
    return this.start > this.end ? -1 : this.start * 31 + this.end;
  }

  @Override
  public final String toString() {
    return this.start + ".." + this.end;
  }
}
