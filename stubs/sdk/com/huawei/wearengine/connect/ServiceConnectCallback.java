// Stand-in for Huawei Wear Engine's ServiceConnectCallback (no registry here serves Wear Engine): the callback the
// Health app's service calls when its connection ends.
package com.huawei.wearengine.connect;

public interface ServiceConnectCallback {
    void onServiceDisconnect();

    abstract class Stub implements ServiceConnectCallback {
    }
}
