/*
 * Ends the application once the countdown is over: it stops the timer, finishes all activities,
 * then kills the process. It reaches the window through the callback's owner field.
 */
package cn.braletor.terminalsdk.ams.wigdets;

import android.os.Process;

import cn.braletor.terminalsdk.base.utils.ApolloUtils;

final class ExitRunnable implements Runnable {
    public ExitRunnable(MessageCallback callback) {
        this.callback = callback;
    }

    public final void run() {
        callback.owner.cancelWindowTimer();
        ApolloUtils.finishAllAcitivity();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private final MessageCallback callback;
}
