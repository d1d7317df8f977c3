/*
 * Runs a callable on a caller-chosen executor and returns a task that completes with the
 * callable's value or with the exception it threw.
 */
package com.hihonor.mcs.fitness.wear.task;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * TaskHandler helper
 *
 */
public class TaskHandler {
    public final <TResult> Task<TResult> submit(Executor executor, Callable<TResult> callable) {
        TaskImpl<TResult> task = new TaskImpl<>();
        try {
            executor.execute(() -> {
                try {
                    task.setResult(callable.call());
                } catch (Exception e) {
                    task.setException(e);
                }
            });
        } catch (Exception e) {
            // If the executor throws when given the work, the task fails at once rather than never
            // completing.
            task.setException(e);
        }
        return task;
    }
}
