// Stand-in for Huawei Wear Engine's Device (no registry here serves Wear Engine): a watch bonded in the Health app.
// A test or run creates it and hands it to WearEngineStandIn; setConnected switches its link.
package com.huawei.wearengine.device;

public class Device {
    private final String deviceCategory;
    private volatile boolean connected;

    public Device(String deviceCategory, boolean connected) {
        this.deviceCategory = deviceCategory;
        this.connected = connected;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
