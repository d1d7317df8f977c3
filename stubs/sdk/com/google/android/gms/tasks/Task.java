/*
 * Stand-in for Google Play services' com.google.android.gms.tasks.Task (play-services-tasks): the result of an
 * asynchronous call; listeners are called once on the main thread when it completes (at once if it already has).
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (complete) deliver(listener, null);
        else successListeners.add(listener);
        return this;
    }

    public synchronized Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (complete) deliver(null, listener);
        else failureListeners.add(listener);
        return this;
    }

    /** Called by the implementation once, from any thread. */
    protected synchronized void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnSuccessListener<? super TResult> l : successListeners) deliver(l, null);
        for (OnFailureListener l : failureListeners) deliver(null, l);
        successListeners.clear();
        failureListeners.clear();
    }

    private void deliver(OnSuccessListener<? super TResult> success, OnFailureListener failure) {
        final TResult r = result;
        final Exception e = exception;
        main.post(() -> {
            if (e == null && success != null) success.onSuccess(r);
            if (e != null && failure != null) failure.onFailure(e);
        });
    }
}
