package com.hihonor.mcs.fitness.wear.api.p2p;

import com.hihonor.mcs.fitness.wear.api.device.Device;

/**
 * Stands in for Honor Wear Kit's Peer: an app on a watch, by package name and signing fingerprint.
 */
public class Peer {
    private final Device device;

    private final String pkgName;

    private final String fingerPrint;

    public Peer(Device device, String pkgName, String fingerPrint) {
        this.device = device;
        this.pkgName = pkgName;
        this.fingerPrint = fingerPrint;
    }

    public Device getDevice() {
        return device;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }
}
