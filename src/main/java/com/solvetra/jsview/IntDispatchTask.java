/*
 * Runs one of three integer-argument calls later, two on AuthorityManager and one on CoreSyncer,
 * chosen by mode.
 */
package com.solvetra.jsview;

public final class IntDispatchTask implements Runnable {
    public final Object owner;
    public final int value;
    public final int mode;

    public IntDispatchTask(Object owner, int value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        // The owner must be an AuthorityManager for modes 0 and 1 and a CoreSyncer for every other
        // mode; otherwise the cast throws.
        switch (this.mode) {
            case 0:
                AuthorityManager.checkAuthorityFor((AuthorityManager) this.owner, this.value);
                return;
            case 1:
                AuthorityManager.scheduleRetryFor((AuthorityManager) this.owner, this.value);
                return;
            default:
                CoreSyncer.syncIfCurrent((CoreSyncer) this.owner, this.value);
                return;
        }
    }
}
