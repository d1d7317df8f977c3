// Stand-in for Huawei Wear Engine's OTA binder callback (no registry here serves Wear Engine): the service reports an upgrade's
// progress; a is the base an OtaClient extends.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

public interface UpgradeBinderCallBack {
    void onUpgradeStatus(Device device, String resultInfo);

    abstract class a implements UpgradeBinderCallBack {
    }
}
