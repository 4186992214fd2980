/*
 * An empty marker interface that declares no methods.
 */
package com.solvetra.jsview;

public interface CallbackMarker {}
