/*
 * Holds the outcome of one asynchronous computation, which completes only once, either with a
 * result or an exception, and reports that outcome to listeners on the main thread. The lock field
 * guards the completion state and the queued listener lists. setResult and setException take that
 * lock, record the outcome, and then post each queued listener of the matching kind before
 * clearing that list. Listeners added after completion are not queued but posted directly, and
 * those callbacks synchronize on callbackLock.
 */
package com.hihonor.mcs.fitness.wear.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Task to handle async task
 *
 */
public final class TaskImpl<TResult> extends Task<TResult> {
    public final Object lock = new Object();

    public final Object callbackLock = new Object();

    public final List<OnSuccessListener> successListeners = new ArrayList<>();

    public final List<OnFailureListener> failureListeners = new ArrayList<>();

    /**
     * Set only by whichever of setResult or setException runs first; later calls to either are
     * ignored.
     */
    public boolean completed;

    public Exception exception;

    public TResult result;

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return completed;
        }
    }

    @Override
    public boolean isSuccess() {
        synchronized (lock) {
            return completed && exception == null;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            // A failed task throws here, wrapping the stored exception in a RuntimeException, so
            // callers check isSuccess first.
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<TResult> addOnSuccessListener(OnSuccessListener onSuccessListener) {
        boolean addSuccess = true;
        synchronized (lock) {
            // A pending task queues the listener for setResult to fire; a completed one is handled
            // below, outside lock.
            if (!completed) {
                successListeners.add(onSuccessListener);
            } else {
                addSuccess = false;
            }
        }
        // A success listener added to a failed task is neither queued nor called.
        if (!addSuccess && isSuccess()) {
            TaskExecutors.getMainThreadExecutor().execute(() -> {
                synchronized (callbackLock) {
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess(result);
                    }
                }
            });
        }
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener onFailureListener) {
        boolean addFailure = true;
        synchronized (lock) {
            if (!completed) {
                failureListeners.add(onFailureListener);
            } else {
                addFailure = false;
            }
        }
        // A failure listener added to a successful task is neither queued nor called.
        if (!addFailure && !isSuccess()) {
            TaskExecutors.getMainThreadExecutor().execute(() -> {
                synchronized (callbackLock) {
                    if (onFailureListener != null) {
                        onFailureListener.onFailure(exception);
                    }
                }
            });
        }
        return this;
    }

    @Override
    public void setResult(TResult result) {
        synchronized (lock) {
            // A second completion leaves the stored outcome unchanged; for example, setException
            // after setResult does nothing.
            if (!completed) {
                completed = true;
                this.result = result;
                // Wakes threads waiting on lock before the listeners are posted.
                lock.notifyAll();
                notifySuccessListeners();
            }
        }
    }

    @Override
    public void setException(Exception exception) {
        synchronized (lock) {
            if (!completed) {
                completed = true;
                this.exception = exception;
                lock.notifyAll();
                notifyFailureListeners();
            }
        }
    }

    /**
     * Runs with lock held, called from setResult; each non-null listener is posted to the main
     * thread, and its callback runs there while synchronized on lock.
     */
    public final void notifySuccessListeners() {
        for (OnSuccessListener onSuccessListener : successListeners) {
            try {
                if (isSuccess() && onSuccessListener != null) {
                    TaskExecutors.getMainThreadExecutor().execute(() -> {
                        synchronized (lock) {
                            onSuccessListener.onSuccess(result);
                        }
                    });
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // Clearing stops queued listeners from being posted twice; the failure list is left as it
        // is.
        successListeners.clear();
    }

    /**
     * The failure-side counterpart of notifySuccessListeners, called with lock held from
     * setException.
     */
    public final void notifyFailureListeners() {
        for (OnFailureListener onFailureListener : failureListeners) {
            try {
                if (!isSuccess() && onFailureListener != null) {
                    TaskExecutors.getMainThreadExecutor().execute(() -> {
                        synchronized (lock) {
                            onFailureListener.onFailure(exception);
                        }
                    });
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        failureListeners.clear();
    }

}
