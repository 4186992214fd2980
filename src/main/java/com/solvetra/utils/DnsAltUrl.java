/*
 * Public mutable holder; only altered has a start value, false.
 */
package com.solvetra.utils;

/**
 * One address to try for a URL: the URL to open, the original host and whether the host was
 * replaced by an IP.
 */
public class DnsAltUrl {
  public String url;
  public String host;
  public boolean altered = false;
}
