package com.hihonor.mcs.fitness.wear.api.device;

/**
 * Stands in for Honor Wear Kit's Device: a watch bonded to the phone, as the health service last
 * reported it.
 */
public class Device {
    protected String uuid;

    protected String name;

    protected boolean connected;

    protected int notifyCapability;

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public boolean isConnected() {
        return connected;
    }

    /** 0 when the watch takes notifications, 1 when it does not. */
    public int getNotifyCapability() {
        return notifyCapability;
    }
}
