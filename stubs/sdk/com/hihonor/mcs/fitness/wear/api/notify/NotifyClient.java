package com.hihonor.mcs.fitness.wear.api.notify;

import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.task.Task;

/**
 * Stands in for Honor Wear Kit's NotifyClient; the first commit's NotifyClientImpl implements it.
 */
public interface NotifyClient {
    Task<Void> notify(Device device, Notification notification);
}
