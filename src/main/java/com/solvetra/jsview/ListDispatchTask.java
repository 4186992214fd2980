/*
 * Defers passing a list and a tag to AuthorityManager, either to apply local authority
 * asynchronously or to notify about it, depending on mode.
 */
package com.solvetra.jsview;

import java.util.ArrayList;

public final class ListDispatchTask implements Runnable {
    public final ArrayList items;
    public final AuthorityManager owner;
    public final int mode;
    public final String tag;

    public ListDispatchTask(AuthorityManager authorityManager, ArrayList arrayList, String str, int i) {
        this.mode = i;
        this.owner = authorityManager;
        this.items = arrayList;
        this.tag = str;
    }

    @Override
    public final void run() {
        // Mode 0 applies and every other value notifies; the stored list is passed on as is, not
        // copied.
        switch (this.mode) {
            case 0:
                AuthorityManager.applyLocalAuthorityAsyncFor(this.owner, this.items, this.tag);
                return;
            default:
                AuthorityManager.notifyLocalAuthorityFor(this.owner, this.items, this.tag);
                return;
        }
    }
}
