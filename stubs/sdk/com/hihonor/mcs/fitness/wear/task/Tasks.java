package com.hihonor.mcs.fitness.wear.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for Honor Wear Kit's Tasks: runs a Wear Kit call through the first commit's
 * TaskHandler, either on a background pool sized by TaskExecutors or on the calling thread.
 */
public final class Tasks {
    private static final TaskHandler HANDLER = new TaskHandler();

    private static final Executor BACKGROUND;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(TaskExecutors.CORE_POOL_SIZE,
                TaskExecutors.MAX_POOL_SIZE, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
                    Thread thread = new Thread(r, "WearKit-task");
                    thread.setDaemon(true);
                    return thread;
                });
        pool.allowCoreThreadTimeOut(true);
        BACKGROUND = pool;
    }

    private Tasks() {
    }

    /** Calls that bind the service or wait for the watch must not block the main thread. */
    public static <T> Task<T> callInBackground(Callable<T> callable) {
        return HANDLER.submit(BACKGROUND, callable);
    }

    public static <T> Task<T> call(Callable<T> callable) {
        return HANDLER.submit(Runnable::run, callable);
    }
}
