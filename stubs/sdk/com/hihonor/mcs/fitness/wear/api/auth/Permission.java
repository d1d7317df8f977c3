package com.hihonor.mcs.fitness.wear.api.auth;

/**
 * Stands in for Honor Wear Kit's Permission: what an app asks the Honor Health app to grant.
 */
public enum Permission {
    DEVICE_MANAGER
}
