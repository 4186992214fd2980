/*
 * Pairs a Runnable with a postOnMain flag; the constructor's default assignments are immediately
 * overwritten by its arguments.
 */
package com.solvetra.jsview.common_tools;

public final class PendingRunnable {

    public Runnable task;
    public boolean postOnMain;

    public PendingRunnable (Runnable pending, boolean based) {
        task = null;
        postOnMain = false;

        task = pending;
        postOnMain = based;
    }

}
