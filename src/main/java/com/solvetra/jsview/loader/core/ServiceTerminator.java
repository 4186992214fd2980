/*
 * Stops the service and its process after clients stay unbound for a while. onUnbind resumes a 60
 * s timer. When it fires, the shutdown is queued through IdleGuard, so it runs only once no
 * command is in progress. Just before stopping, the paused flag is checked again, so a bind in the
 * meantime cancels the shutdown. The process is killed only when the host pid is not this process.
 */
package com.solvetra.jsview.loader.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ServiceTerminator {
    private static ServiceTerminator instance = null;
    private Context context;
    private Handler handler;
    private int timeoutMs = 60000;
    private Runnable terminateRunnable;
    /**
     * Starts false, so resumeTimer does nothing until pauseTimer has run once: the countdown first
     * starts after a bind followed by an unbind.
     */
    private boolean paused = false;
    /**
     * 0 means no host pid was set, and then the process is killed on shutdown.
     */
    private int pid = 0;

    // Type 0 defers termination until IdleGuard reports idle, other types terminate directly
    private static class ActionRunnable implements Runnable {
        private final int actionType;
        private final ServiceTerminator target;

        public ActionRunnable(ServiceTerminator target, int actionType) {
            this.target = target;
            this.actionType = actionType;
        }

        public ActionRunnable(ServiceTerminator target) {
            this.target = target;
            this.actionType = 0;
        }

        @Override
        public void run() {
            switch (actionType) {
                case 0:
                    onIdle(target);
                    break;
                default:
                    onTimeout(target);
                    break;
            }
        }
    }

    public static void init2(Context context) {
        if (instance != null) {
            return;
        }

        // Only logs when not on the main thread; the Handler below still binds to the calling
        // thread's looper.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Log.e("SST", "ERROR: should int in main thread");
        }
        instance = new ServiceTerminator(context);
    }

    public static ServiceTerminator getInstance() {
        if (instance == null) {
            Log.e("SST", "Need init()");
        }
        return instance;
    }

    private ServiceTerminator(Context context) {
        this.context = context;
        // Uses the calling thread's looper, which is why init2 checks for the main thread.
        handler = new Handler();
        terminateRunnable = new ActionRunnable(this);
    }

    /**
     * Runs terminateRunnable (type 0) after timeoutMs. It does not itself shut down; it hands off
     * to IdleGuard.
     */
    public void resumeTimer() {
        if (paused) {
            Log.d("SST", "Resume terminator");
            paused = false;
            handler.postDelayed(terminateRunnable, timeoutMs);
        }
    }

    public void pauseTimer() {
        if (!paused) {
            Log.d("SST", "Pause terminator");
            paused = true;
            handler.removeCallbacks(terminateRunnable);
        }
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * Queues type 1 behind IdleGuard. Before the first idle flush it waits in the pending list;
     * after that it runs at once on the main looper.
     */
    private void postTerminate() {
        IdleGuard.getInstance().post(new ActionRunnable(this, 1));
    }

    /**
     * Checked again at run time, because a bind may come between the queuing and the run.
     */
    private void terminate() {
        if (paused) {
            Log.d("SST", "Terminator paused, skip stopping");
            return;
        }
        stopAndKill();
    }

    private void stopAndKill() {
        Log.d("SST", "Stopping self...");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.solvetra.jsview.loader", "com.solvetra.jsview.loader.LoaderService"));
        context.stopService(intent);

        // When the host pid equals this process, the host shares it, so only the service is
        // stopped.
        if (pid != 0 && pid == android.os.Process.myPid()) {
            Log.d("SST", "ignore kill process...");
        } else {
            Log.d("SST", "do kill process...");
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static void onIdle(ServiceTerminator instance) {
        instance.postTerminate();
    }

    public static void onTimeout(ServiceTerminator instance) {
        instance.terminate();
    }
}
