/*
 * Contract that LoaderBinder delegates to: remote calls and listener registration, a one-time
 * setHostPid with the first caller's pid, and attach, reattach, detach and destroy following the
 * service's bind, rebind, unbind and destroy.
 */
package com.solvetra.jsview.loader;

import android.os.Bundle;
import android.os.IBinder;

public interface LoaderImpl {
    public void setHostPid(int hostPid);
    public Bundle syncCall(String path, Bundle kvs);
    public void asyncCall(String sessionId, Bundle message, String info, int hostPid);
    public void registerEventListener(String sessionId, IBinder listener);

    public void attach();
    public void reattach();
    public void detach();
    public void destroy();
}
