package com.hihonor.mcs.fitness.wear.api.auth;

import com.hihonor.mcs.fitness.wear.task.Task;

/**
 * Stands in for Honor Wear Kit's AuthClient: asks the Honor Health app whether this app holds
 * permissions and has the user grant them.
 */
public interface AuthClient {
    Task<Boolean[]> checkPermissions(Permission[] permissions);

    Task<Void> requestPermissions(AuthCallback callback, Permission[] permissions);
}
