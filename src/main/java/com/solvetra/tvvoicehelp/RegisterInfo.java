/*
 * Holds a voice registration record through a bean with getters and setters. Equality and hashing
 * both go through toString, which joins package name, applet name, key, event and skill name. With
 * "a", "b", "c", 7 and "d" the key is "abc7d". A null field appears as "null". mParams is not part
 * of the key, so two records that differ only in params are equal.
 */
package com.solvetra.tvvoicehelp;

public final class RegisterInfo {
  private String mAppletName;
  private int mEvent;
  private String mKey;
  private String mPkgName;
  private String mSkillName;
  private String mParams;

  @Override
  public boolean equals(final Object obj) {
    // The other object is compared through its String form, not its type, so any object whose text
    // matches counts as equal.
    final String str1 = this.toString();
    final String str2 = String.valueOf(obj);
    if (null == str1) {
      return false;
    }
    return str1.equals(str2);
  }

  public final String getMAppletName() {
    return this.mAppletName;
  }

  public final int getMEvent() {
    return this.mEvent;
  }

  public final String getMKey() {
    return this.mKey;
  }

  public final String getMParams() {
    return this.mParams;
  }

  public final String getMPkgName() {
    return this.mPkgName;
  }

  public final String getMSkillName() {
    return this.mSkillName;
  }

  @Override
  public int hashCode() {
    // Hashing the same text that equals compares keeps equal records in the same hash bucket.
    return this.toString().hashCode();
  }

  public final void setMAppletName(final String s) {
    this.mAppletName = s;
  }

  public final void setMEvent(final int n) {
    this.mEvent = n;
  }

  public final void setMKey(final String s) {
    this.mKey = s;
  }

  public final void setMParams(final String s) {
    this.mParams = s;
  }

  public final void setMPkgName(final String s) {
    this.mPkgName = s;
  }

  public final void setMSkillName(final String s) {
    this.mSkillName = s;
  }

  @Override
  public String toString() {
    return this.mPkgName + this.mAppletName + this.mKey + this.mEvent + this.mSkillName;
  }
}
