package com.hihonor.mcs.fitness.wear.service;

/**
 * Stands in for Honor Wear Kit's DeviceCallback: the answer to a command posted to the health
 * service, or a later event from the watch (errorCode 0 with the payload, or the error code with
 * no payload).
 */
public interface DeviceCallback {
    void onDeviceCallback(int errorCode, String payload);
}
