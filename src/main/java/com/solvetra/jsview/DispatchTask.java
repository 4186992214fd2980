/*
 * Defers a remote authority load: stores an AuthorityManager, a label, a count and a session
 * callback, and on run() forwards them to one of two AuthorityManager loaders.
 */
package com.solvetra.jsview;

public final class DispatchTask implements Runnable {
    public final AuthorityManager owner;
    public final int count;
    public final String label;
    public final int mode;
    public final SessionCallback callback;

    public DispatchTask(AuthorityManager authorityManager, String str, int i, SessionCallback sessionCallback, int i2) {
        this.mode = i2;
        this.owner = authorityManager;
        this.label = str;
        this.count = i;
        this.callback = sessionCallback;
    }

    @Override
    public final void run() {
        // Mode 0 calls loadRemoteAuthorityFor; any other mode calls loadRemoteAuthorityOf with the
        // same four arguments.
        switch (this.mode) {
            case 0:
                AuthorityManager.loadRemoteAuthorityFor(this.owner, this.label, this.count, this.callback);
                return;
            default:
                AuthorityManager.loadRemoteAuthorityOf(this.owner, this.label, this.count, this.callback);
                return;
        }
    }
}
