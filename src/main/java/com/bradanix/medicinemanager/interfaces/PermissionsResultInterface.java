/*
 * Callback that receives a single flag saying whether permission was granted.
 */
package com.bradanix.medicinemanager.interfaces;

public interface PermissionsResultInterface {
    void PermissionsResult(boolean isGranted);
}
