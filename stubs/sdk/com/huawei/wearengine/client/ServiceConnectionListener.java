// Stand-in for Huawei Wear Engine's ServiceConnectionListener (no registry here serves Wear Engine): told when the
// connection to the Health app's service ends.
package com.huawei.wearengine.client;

public interface ServiceConnectionListener {
    void onServiceDisconnect();
}
