/*
 * Runnable that defers a two-boolean call on the same-package TimeOfWorld: dispatchCode 0 runs
 * runNetSyncThread, and any other value runs updateIfNotWaiting; both receive firstFlag and
 * secondFlag in that order.
 */
package com.solvetra.jsview.common_tools;

public final class DualBooleanTask implements Runnable {
    public final int dispatchCode;
    public final boolean firstFlag;
    public final boolean secondFlag;

    public DualBooleanTask(boolean first, boolean second, int dispatchCode) {
        this.dispatchCode = dispatchCode;
        firstFlag = first;
        secondFlag = second;
    }

    @Override
    public final void run() {
        switch (dispatchCode) {
            case 0: {
                TimeOfWorld.runNetSyncThread(firstFlag, secondFlag);
                break;
            }

            default: {
                TimeOfWorld.updateIfNotWaiting(firstFlag, secondFlag);
            }
        }
    }
}
