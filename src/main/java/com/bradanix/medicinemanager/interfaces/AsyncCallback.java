/*
 * Generic callback that delivers one value of type T.
 */
package com.bradanix.medicinemanager.interfaces;

public interface AsyncCallback<T> {
    void onReceive(T data);
}
