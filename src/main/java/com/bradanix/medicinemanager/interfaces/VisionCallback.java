/*
 * Generic callback for float progress updates, a typed result, or an integer error code.
 */
package com.bradanix.medicinemanager.interfaces;

public interface VisionCallback<T> {

    void onProcessing(float progress);

    void onResult(T result);

    void onError(int errorCode);
}
