/*
 * Two flags that a bind-timeout check and the service-connected handler share for one bind.
 */
package com.solvetra.jsview;

public final class ConnectState {
    public boolean connected = false;
    public boolean timedOut = false;
}
