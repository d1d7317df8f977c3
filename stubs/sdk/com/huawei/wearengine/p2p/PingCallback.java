// Stand-in for Huawei Wear Engine's PingCallback (no registry here serves Wear Engine): the answer to a ping of the
// watch app.
package com.huawei.wearengine.p2p;

public interface PingCallback {
    void onPingResult(int errorCode);
}
