// Stand-in for Huawei Wear Engine's HiWear (no registry here serves Wear Engine): hands out the clients, which talk
// to the Health app and watches that WearEngineStandIn holds.
package com.huawei.wearengine;

import android.content.Context;

import com.huawei.wearengine.auth.AuthClient;
import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.notify.NotifyClient;
import com.huawei.wearengine.p2p.P2pClient;

public final class HiWear {
    private HiWear() {
    }

    public static DeviceClient getDeviceClient(Context context) {
        return new DeviceClient();
    }

    public static AuthClient getAuthClient(Context context) {
        return new AuthClient();
    }

    public static P2pClient getP2pClient(Context context) {
        return new P2pClient();
    }

    public static NotifyClient getNotifyClient(Context context) {
        return new NotifyClient();
    }
}
