// Stand-in for Huawei Wear Engine's AuthClient (no registry here serves Wear Engine): checks the permissions granted
// in the Health app and asks the user, whose answer WearEngineStandIn holds.
package com.huawei.wearengine.auth;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.WearEngineStandIn;
import com.huawei.wearengine.common.WearEngineErrorCode;

public class AuthClient {
    public Task<Boolean[]> checkPermissions(Permission[] permissions) {
        return Tasks.callInBackground(() -> {
            Boolean[] granted = new Boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                granted[i] = WearEngineStandIn.isGranted(permissions[i]);
            }
            return granted;
        });
    }

    public Task<Void> requestPermission(AuthCallback callback, Permission... permissions) {
        return Tasks.callInBackground(() -> {
            if (callback == null || permissions.length == 0) {
                throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INVALID_ARGUMENT);
            }
            if (WearEngineStandIn.askUser(permissions)) {
                callback.onOk(permissions);
            } else {
                callback.onCancel();
            }
            return null;
        });
    }
}
