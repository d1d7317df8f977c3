package com.hihonor.mcs.fitness.wear.task;

/**
 * Stands in for Honor Wear Kit's OnSuccessListener: called on the main thread with a task's result.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
