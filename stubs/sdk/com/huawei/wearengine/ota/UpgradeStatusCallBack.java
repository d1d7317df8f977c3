// Stand-in for Huawei Wear Engine's OTA callback (no registry here serves Wear Engine): told a device's upgrade status.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

public interface UpgradeStatusCallBack {
    void onStatus(Device device, CallResult result, String status);
}
