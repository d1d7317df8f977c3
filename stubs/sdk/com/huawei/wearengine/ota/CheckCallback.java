// Stand-in for Huawei Wear Engine's OTA callback (no registry here serves Wear Engine): told the result of a new-version check.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

public interface CheckCallback {
    void onCheckComplete(Device device, CallResult result, String versionInfo);
}
