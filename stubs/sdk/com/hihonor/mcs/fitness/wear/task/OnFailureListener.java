package com.hihonor.mcs.fitness.wear.task;

/**
 * Stands in for Honor Wear Kit's OnFailureListener: called on the main thread with a task's error.
 */
public interface OnFailureListener {
    void onFailure(Exception e);
}
