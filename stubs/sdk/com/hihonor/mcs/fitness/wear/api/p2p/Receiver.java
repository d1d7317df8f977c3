package com.hihonor.mcs.fitness.wear.api.p2p;

/**
 * Stands in for Honor Wear Kit's Receiver: gets the messages the watch app sends.
 */
public interface Receiver {
    void onReceiveMessage(Message message);
}
