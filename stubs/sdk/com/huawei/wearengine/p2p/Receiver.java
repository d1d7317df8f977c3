// Stand-in for Huawei Wear Engine's p2p Receiver (no registry here serves Wear Engine): gets the watch app's messages.
package com.huawei.wearengine.p2p;

public interface Receiver {
    void onReceiveMessage(Message message);
}
