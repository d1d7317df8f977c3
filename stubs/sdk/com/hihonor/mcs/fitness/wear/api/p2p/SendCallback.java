package com.hihonor.mcs.fitness.wear.api.p2p;

/**
 * Stands in for Honor Wear Kit's SendCallback: the peer's result code for a message, and the
 * progress of a file in percent.
 */
public interface SendCallback {
    void onSendResult(int resultCode);

    void onSendProgress(long progress);
}
