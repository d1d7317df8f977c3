package com.hihonor.mcs.fitness.wear.api.connect;

/**
 * Stands in for Honor Wear Kit's ServiceConnectionListener: told when the health service binding
 * comes up or goes down.
 */
public interface ServiceConnectionListener {
    void onServiceConnect();

    void onServiceDisconnect();
}
