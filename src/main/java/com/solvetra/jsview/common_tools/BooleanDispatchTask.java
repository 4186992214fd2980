/*
 * Runnable that defers one boolean-argument call chosen by dispatchCode: 0 runs the same-package
 * TimeOfWorld.scheduleNetSync, while 1 and every other value run methods of the TimeOfWorld class
 * in the jsviewhttpdns package.
 */
package com.solvetra.jsview.common_tools;

public final class BooleanDispatchTask implements Runnable {
    public final int dispatchCode;
    public final boolean flag;

    public BooleanDispatchTask(boolean flag, int dispatchCode) {
        this.dispatchCode = dispatchCode;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (dispatchCode) {
            case 0: {
                TimeOfWorld.scheduleNetSync(flag);
                break;
            }
            case 1: {
                com.pelravo.jsviewhttpdns.TimeOfWorld.refreshWorldTimeInBackground(flag);
                break;
            }
            // Every code other than 0 and 1, negatives included, ends up here.
            default: {
                com.pelravo.jsviewhttpdns.TimeOfWorld.refreshWorldTimeFromNet(flag);
            }
        }
    }
}
