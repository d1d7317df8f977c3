// Stand-in for Huawei Wear Engine's OTA binder callback (no registry here serves Wear Engine): the service reports a device's
// upgrade status.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

public interface UpgradeStatusBinderCallBack {
    void onUpgradeStatus(Device device, String status);
}
