/*
 * Provides thread-pool sizes derived from the processor count and an executor that runs work on
 * the Android main thread, which task callbacks use.
 */
package com.hihonor.mcs.fitness.wear.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Executor
 *
 */
public class TaskExecutors {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * With 4 processors this is 5, and MAX_POOL_SIZE is 9.
     */
    public static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    public static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    /**
     * 获取主线程，通常用于在主线程回调
     *
     * @return 主线程池
     */
    public static Executor getMainThreadExecutor() {
        // Each call builds a fresh Handler on the main looper and posts the runnable to the main
        // message queue.
        return r -> new Handler(Looper.getMainLooper()).post(r);
    }

}
