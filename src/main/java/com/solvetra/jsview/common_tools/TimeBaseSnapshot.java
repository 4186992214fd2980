/*
 * Holds a base time that can be changed later, together with a fixed flag.
 */
package com.solvetra.jsview.common_tools;

public final class TimeBaseSnapshot {
    public final boolean flag;
    public long baseTime;

    public TimeBaseSnapshot(long baseTime, boolean flag) {
        this.flag = flag;
        this.baseTime = baseTime;
    }
}
