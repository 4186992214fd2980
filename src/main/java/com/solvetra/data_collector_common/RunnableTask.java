/*
 * Pairs a Runnable with a flag saying whether it should repeat; both fields are public and
 * mutable.
 */
package com.solvetra.data_collector_common;

public final class  RunnableTask {

    public Runnable task = null;
    public boolean repeating = false;

    public RunnableTask(Runnable task, boolean repeating) {
        this.task = task;
        this.repeating = repeating;
    }
}
