/*
 * LazyHeaderFactory that always returns the string it was built with. equals and hashCode go by
 * that string, so header maps holding factories with equal values compare equal.
 */
package cn.braletor.terminalsdk.dl;

final class StringHeaderFactory implements LazyHeaderFactory {
  private final String value;

  public StringHeaderFactory(String value) {
    this.value = value;
  }

  @Override
  public String buildHeader() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof StringHeaderFactory) {
      StringHeaderFactory other = (StringHeaderFactory) o;
      return value.equals(other.value);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return "StringHeaderFactory{" + "value='" + value + '\'' + '}';
  }
}
