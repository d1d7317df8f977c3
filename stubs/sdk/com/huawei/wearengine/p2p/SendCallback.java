// Stand-in for Huawei Wear Engine's SendCallback (no registry here serves Wear Engine): result and progress of a send.
package com.huawei.wearengine.p2p;

public interface SendCallback {
    void onSendResult(int resultCode);

    void onSendProgress(long progress);
}
