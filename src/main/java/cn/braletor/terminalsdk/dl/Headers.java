/*
 * NONE and DEFAULT are shared constants, built once when the interface is first initialised.
 */
package cn.braletor.terminalsdk.dl;

import java.util.Map;

/**
 * Request headers of a download: header name to value.
 */
public interface Headers {

    Headers NONE = new EmptyHeaders();

    Headers DEFAULT = new LazyHeaders$Builder().build();

    Map getHeaders();
}
