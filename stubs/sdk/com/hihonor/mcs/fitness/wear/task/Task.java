package com.hihonor.mcs.fitness.wear.task;

/**
 * Stands in for Honor Wear Kit's Task: the result of a Wear Kit call, completed later; the first
 * commit's TaskImpl is the implementation.
 */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccess();

    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract void setResult(TResult result);

    public abstract void setException(Exception exception);
}
