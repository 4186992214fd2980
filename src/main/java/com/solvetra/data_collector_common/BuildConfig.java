package com.solvetra.data_collector_common;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.solvetra.data_collector_common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 74;
  public static final String VERSION_NAME = "1.0.7777.74";
  public static final String BUILD_VERNAME = "1.0.7777.74";
  public static final String BUILD_VERCODE = "74";
  public static final String LIBRARY_PACKAGE_NAME = "com.solvetra.data_collector_common";
}
