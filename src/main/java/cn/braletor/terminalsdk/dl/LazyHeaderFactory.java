/*
 * Single-method interface, so a lambda can serve as a factory.
 */
package cn.braletor.terminalsdk.dl;

/**
 * Computes a header value when the headers are first read.
 */
public interface LazyHeaderFactory {
    String buildHeader();
}
