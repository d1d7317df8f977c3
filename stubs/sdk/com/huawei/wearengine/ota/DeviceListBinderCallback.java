// Stand-in for Huawei Wear Engine's OTA binder callback (no registry here serves Wear Engine): the service reports the connected
// devices; a is the base an OtaClient extends.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

import java.util.List;

public interface DeviceListBinderCallback {
    void onDeviceListObtain(List<Device> devices);

    abstract class a implements DeviceListBinderCallback {
    }
}
