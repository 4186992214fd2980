/*
 * Tracks when the service has no command in progress and runs deferred work once that quiet state
 * lasts long enough. Each command takes a Locker, which stops the idle timer; releasing the last
 * Locker restarts the timer and wakes threads blocked in waitForIdle. When the timer fires on the
 * main looper, flushPending marks the guard idle and runs the queued Runnables. Runnables posted
 * afterwards go straight to the handler. init must run before getInstance, which otherwise returns
 * null.
 */
package com.solvetra.jsview.loader.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

public class IdleGuard {
    private static IdleGuard instance = null;
    /**
     * Read and incremented without a lock. It gives Locker names like "AsyncApi_7", which appear
     * only in logs.
     */
    private static int lockerCounter = 1;
    private int timeoutMs = 10 * 1000;
    private final Object lock = new Object();
    private ArrayList<Locker> lockers = new ArrayList<>();
    private final ArrayList<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Only ever set to true in this class. After the first flush, every post runs right away on
     * the handler, even while lockers are held.
     */
    private boolean idle = false;
    // Runs once no locker has been held for timeoutMs
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            flushPending();
        }
    };
    private Handler handler;

    /**
     * Starts the idle timer at once, so with no commands the guard turns idle 10 s after init.
     */
    private IdleGuard() {
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(idleRunnable, timeoutMs);
    }

    public static void init() {
        if (instance == null) {
            instance = new IdleGuard();
        } else {
            Log.d("IdleGuard", "Warning: Already inited");
        }
    }

    public static IdleGuard getInstance() {
        if (instance == null) {
            Log.e("IdleGuard", "Error: NOT inited");
        }
        return instance;
    }

    public class Locker {
        String name;

        public Locker(String name) {
            this.name = name + "_" + nextLockerId();
        }

        /**
         * Removing an unknown or already released Locker does nothing. Only the change to an empty
         * list restarts the timer and wakes waiters.
         */
        public void release() {
            synchronized(lock) {
                Log.d("IdleGuard", "Locker done:" + name);
                lockers.remove(this);
                if (lockers.isEmpty()) {
                    handler.postDelayed(idleRunnable, timeoutMs);
                    lock.notifyAll();
                }
            }
        }
    }

    public static int nextLockerId() {
        return lockerCounter++;
    }

    /**
     * Runs on the main looper through idleRunnable. Pending Runnables run in the order they were
     * posted, while the pendingRunnables monitor is held.
     */
    private void flushPending() {
        synchronized(pendingRunnables) {
            idle = true;
            for (Runnable r : pendingRunnables) {
                r.run();
            }
            pendingRunnables.clear();
        }
    }

    /**
     * Cancels a pending idle timer, so any flush waits until this Locker and all others are
     * released.
     */
    public Locker acquireLocker(String name) {
        Locker locker = new Locker(name);
        synchronized(lock) {
            Log.d("IdleGuard", "Locker created:" + locker.name);
            lockers.add(locker);
            handler.removeCallbacks(idleRunnable);
        }

        return locker;
    }

    /**
     * Until the first flush, Runnables are only queued, even if no locker is held.
     */
    public void post(Runnable runnable) {
        synchronized(pendingRunnables)
        {
            if (idle) {
                handler.post(runnable);
            } else {
                pendingRunnables.add(runnable);
            }
        }
    }

    /**
     * Waits once and returns on the first notifyAll or an interrupt; it returns at once if no
     * locker is held.
     */
    public void waitForIdle() {
        synchronized(lock) {
            if (!lockers.isEmpty()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Log.e("IdleGuard", "Error: waitForIdle,", e);
                }
            }
        }
    }

    /**
     * These static accessors expose internal state to outside callers.
     */
    public static Handler getHandler(IdleGuard instance) {
        return instance.handler;
    }

    public static Object getLock(IdleGuard instance) {
        return instance.lock;
    }

    public static int getTimeoutMs(IdleGuard instance) {
        return instance.timeoutMs;
    }

    public static Runnable getIdleRunnable(IdleGuard instance) {
        return instance.idleRunnable;
    }

    public static void runPending(IdleGuard instance) {
        instance.flushPending();
    }

    public static ArrayList getLockers(IdleGuard instance) {
        return instance.lockers;
    }
}
