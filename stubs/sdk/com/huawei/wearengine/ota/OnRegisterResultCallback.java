// Stand-in for Huawei Wear Engine's OTA callback (no registry here serves Wear Engine): told the result of registering an upgrade listener.
package com.huawei.wearengine.ota;

public interface OnRegisterResultCallback {
    void onRegisterResult(CallResult result);
}
