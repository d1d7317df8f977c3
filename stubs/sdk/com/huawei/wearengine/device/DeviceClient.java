// Stand-in for Huawei Wear Engine's DeviceClient (no registry here serves Wear Engine): reports the watches bonded
// in the Health app (held by WearEngineStandIn); it needs the DEVICE_MANAGER permission.
package com.huawei.wearengine.device;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.WearEngineStandIn;
import com.huawei.wearengine.auth.Permission;
import com.huawei.wearengine.common.WearEngineErrorCode;

import java.util.ArrayList;
import java.util.List;

public class DeviceClient {
    public Task<Boolean> hasAvailableDevices() {
        return Tasks.callInBackground(() -> !bonded().isEmpty());
    }

    public Task<List<Device>> getBondedDevices() {
        return Tasks.callInBackground(DeviceClient::bonded);
    }

    private static List<Device> bonded() {
        if (!WearEngineStandIn.isGranted(Permission.DEVICE_MANAGER)) {
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_USER_UNAUTHORIZED);
        }
        return new ArrayList<>(WearEngineStandIn.devices());
    }
}
