// Stand-in for Huawei Wear Engine's OTA binder callback (no registry here serves Wear Engine): the service reports a new-version
// check; a is the base an OtaClient extends.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

public interface CheckBinderCallback {
    void onCheckComplete(Device device, String versionInfo);

    abstract class a implements CheckBinderCallback {
    }
}
