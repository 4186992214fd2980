/*
 * Holds one queued network callback and whether it may run while the active link is mobile.
 */
package cn.seldanix.process_utils;

public final class ConnectedCallback {
    public Runnable callback = null;
    public boolean allowOnMobile = false;

    public ConnectedCallback(Runnable callback, boolean allowOnMobile) {
        this.callback = callback;
        this.allowOnMobile = allowOnMobile;
    }
}
