package com.hihonor.mcs.fitness.wear.api.p2p;

/**
 * Stands in for Honor Wear Kit's CancelFileTransferCallBack: the result of cancelling a transfer.
 */
public interface CancelFileTransferCallBack {
    void onCancelFileTransferResult(int result);
}
