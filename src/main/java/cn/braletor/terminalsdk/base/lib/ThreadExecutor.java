/*
 * A lazily created, process-wide cached thread pool: excute runs each task on an idle pool thread
 * or on a new one, and the pool drops threads that stay idle too long.
 */
package cn.braletor.terminalsdk.base.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background worker for reports.
 */
public class ThreadExecutor {
    private static volatile ThreadExecutor instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (ThreadExecutor.class) {
                // Rechecked under the lock, so two first callers that race still make only one
                // instance.
                if (instance == null) {
                    instance = new ThreadExecutor();
                }
            }
        }
        return instance;
    }

    public void excute(Runnable runnable) {
        executor.execute(runnable);
    }
}
