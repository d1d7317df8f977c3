// Stand-in for Huawei Wear Engine's OTA callback (no registry here serves Wear Engine): told the connected devices.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

import java.util.List;

public interface DeviceListCallback {
    void onDeviceListObtain(CallResult result, List<Device> devices);
}
