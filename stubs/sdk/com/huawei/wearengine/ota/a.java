// Stand-in for Huawei Wear Engine's OTA internals (no registry here serves Wear Engine): passes the service's upgrade status on
// to the app's UpgradeStatusCallBack as a successful result.
package com.huawei.wearengine.ota;

import com.huawei.wearengine.device.Device;

public class a implements UpgradeStatusBinderCallBack {
    private final UpgradeStatusCallBack callback;

    public a(OtaClient client, UpgradeStatusCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onUpgradeStatus(Device device, String status) {
        if (callback != null) {
            callback.onStatus(device, CallResult.createSuccessCall(), status);
        }
    }
}
