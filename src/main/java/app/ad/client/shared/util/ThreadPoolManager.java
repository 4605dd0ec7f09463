/*
 * Lazily creates and hands out one shared fixed-size thread pool. On first use, submit builds a
 * four-thread pool, and isExecutorRunning drops a shut-down pool so that the next submit creates a
 * fresh one. Every method locks the class, so creating and replacing the pool never interleave.
 */
package app.ad.client.shared.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class ThreadPoolManager {
    public static ExecutorService executor = null;
    public static synchronized Future submit(Runnable task) {
        if (task == null)
            return null;

        if (executor == null) {
            initExecutor();
        }

        // A pool shut down elsewhere is kept, so submit rethrows RejectedExecutionException until
        // isExecutorRunning clears it.
        try {
            return executor.submit(task);
        } catch (RejectedExecutionException e) {
            throw e;
        }
    }

    public static synchronized void initExecutor() {
        createExecutor(-1);
    }

    public static synchronized void createExecutor(int poolSize) {
        // a negative size falls back to four threads
        if (poolSize < 0)
            poolSize = 4;
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public static synchronized boolean isExecutorRunning() {
        if (executor == null) 
            return false;

        if (executor.isShutdown() || executor.isTerminated()) {
            executor = null;
            return false;
        }
        return true;
    }
}
