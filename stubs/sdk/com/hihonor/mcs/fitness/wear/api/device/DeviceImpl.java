package com.hihonor.mcs.fitness.wear.api.device;

/**
 * Stands in for Honor Wear Kit's DeviceImpl: a Device as parsed from the health service's device
 * list ({"uuid","name","connected","capability"}); capability bits 1, 2, 4 are p2p, monitor, notify.
 */
public class DeviceImpl extends Device {
    private int capability;

    private int p2pCapability;

    private int monitorCapability;

    public int getCapability() {
        return capability;
    }

    public void setCapability(int capability) {
        this.capability = capability;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setP2pCapability(int p2pCapability) {
        this.p2pCapability = p2pCapability;
    }

    public void setMonitorCapability(int monitorCapability) {
        this.monitorCapability = monitorCapability;
    }

    public void setNotifyCapability(int notifyCapability) {
        this.notifyCapability = notifyCapability;
    }
}
