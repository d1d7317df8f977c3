package com.hihonor.mcs.fitness.wear.api.p2p;

/**
 * Stands in for Honor Wear Kit's PingCallback: the watch app's state as the peer answered a ping.
 */
public interface PingCallback {
    void onPingResult(int resultCode);
}
