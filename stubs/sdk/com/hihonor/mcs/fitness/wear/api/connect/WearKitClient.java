package com.hihonor.mcs.fitness.wear.api.connect;

import com.hihonor.mcs.fitness.wear.task.Task;

/**
 * Stands in for Honor Wear Kit's WearKitClient: the connection to the health service; the first
 * commit's WearKitClientImpl implements it.
 */
public interface WearKitClient {
    Task<Integer> getClientApiLevel();

    Task<Integer> getServiceApiLevel();

    Task<Void> registerServiceConnectionListener();

    Task<Void> releaseConnection();

    Task<Void> unregisterServiceConnectionListener();
}
