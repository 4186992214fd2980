/*
 * An empty interface used as the callback type carried through AuthorityManager tasks.
 */
package com.solvetra.jsview;

public interface SessionCallback {}
