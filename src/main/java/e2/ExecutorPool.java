/*
 * Lazily creates one cached thread pool on first request and hands that same executor to every
 * later caller.
 */
package e2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for short background jobs, such as saving a screenshot.
 */
public class ExecutorPool {
    private static ExecutorService executor;

    /**
     * Synchronized so that two concurrent first calls can't each build a pool.
     */
    public static synchronized Executor getExecutor() {
        // Threads are made on demand and end after a minute idle.
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
