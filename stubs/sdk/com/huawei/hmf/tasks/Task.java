// Stand-in for Huawei HMF tasks (com.huawei.hmf.tasks), which no registry here serves: the result of an
// asynchronous call. Listeners run on the main thread once the task completes, also when they are added later.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers no isComplete, isSuccessful, getResult or getException, unlike the HMF Task; only
 * listeners read it.
 */
public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        whenComplete(() -> {
            if (exception == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    void complete(TResult result, Exception exception) {
        List<Runnable> run;
        synchronized (this) {
            this.result = result;
            this.exception = exception;
            complete = true;
            run = new ArrayList<>(pending);
            pending.clear();
        }
        run.forEach(Task::onMainThread);
    }

    private void whenComplete(Runnable listener) {
        synchronized (this) {
            if (!complete) {
                pending.add(listener);
                return;
            }
        }
        onMainThread(listener);
    }

    private static void onMainThread(Runnable listener) {
        new Handler(Looper.getMainLooper()).post(listener);
    }
}
