// Stand-in for Huawei Wear Engine's OTA callback (no registry here serves Wear Engine): told an upgrade's progress.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

public interface UpgradeCallback {
    void onUpgradeStatus(Device device, CallResult result, String resultInfo);
}
