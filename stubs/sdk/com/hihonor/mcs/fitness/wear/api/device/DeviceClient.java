package com.hihonor.mcs.fitness.wear.api.device;

import com.hihonor.mcs.fitness.wear.task.Task;

import java.util.List;

/**
 * Stands in for Honor Wear Kit's DeviceClient: the watches the health service knows; the first
 * commit's DeviceClientImpl implements it.
 */
public interface DeviceClient {
    Task<Boolean> hasAvailableDevices();

    Task<List<Device>> getBondedDevices();

    Task<List<Device>> getCommonDevice();

    Task<Integer> getAvailableKbytes(Device device);
}
