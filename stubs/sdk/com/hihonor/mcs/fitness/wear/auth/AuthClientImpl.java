package com.hihonor.mcs.fitness.wear.auth;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.hihonor.mcs.fitness.wear.BaseClient;
import com.hihonor.mcs.fitness.wear.api.auth.AuthCallback;
import com.hihonor.mcs.fitness.wear.api.auth.AuthClient;
import com.hihonor.mcs.fitness.wear.api.auth.Permission;
import com.hihonor.mcs.fitness.wear.service.Response;
import com.hihonor.mcs.fitness.wear.service.WearKitException;
import com.hihonor.mcs.fitness.wear.task.Task;
import com.hihonor.mcs.fitness.wear.task.Tasks;
import com.hihonor.mcs.fitness.wear.utils.JsonUtil;

/**
 * Stands in for Honor Wear Kit's auth client: asks the Honor Health app (module 1001) whether this
 * app holds permissions (sub-command 2) and has its user grant them (sub-command 3). Both send the
 * permission names as a JSON array and get one boolean per permission back.
 */
public class AuthClientImpl extends BaseClient implements AuthClient {
    public static volatile AuthClientImpl instance;

    public AuthClientImpl(Context context) {
        super(context);
    }

    @Override
    public Task<Boolean[]> checkPermissions(Permission[] permissions) {
        return Tasks.callInBackground(() -> {
            String names = namesOf(permissions);
            ensureServiceConnected();
            if (!apiLevelManager.isSupported("auth_base")) {
                throw new WearKitException(15);
            }
            Response rsp = JsonUtil.fromJson(healthServiceProxy.sendDeviceCmd(null,
                    healthServiceProxy.buildReqId(1001, 2), names), Response.class);
            if (rsp == null || !rsp.isSuccess() || rsp.getData() == null) {
                throw new WearKitException(501);
            }
            return JSON.parseArray(rsp.getData().toString(), Boolean.class).toArray(new Boolean[0]);
        });
    }

    /** The callback hears the user's answer: onOk when every permission was granted. */
    @Override
    public Task<Void> requestPermissions(AuthCallback callback, Permission[] permissions) {
        return Tasks.callInBackground(() -> {
            String names = namesOf(permissions);
            if (callback == null) {
                throw new WearKitException(5);
            }
            ensureServiceConnected();
            if (!apiLevelManager.isSupported("auth_base")) {
                throw new WearKitException(15);
            }
            int status = healthServiceProxy.postDeviceCmd(null, healthServiceProxy.buildReqId(1001, 3),
                    names, (errorCode, payload) -> {
                        JSONArray granted = errorCode == 0 ? JSON.parseArray(payload) : null;
                        if (granted != null && !granted.contains(false)) {
                            callback.onOk(permissions);
                        } else {
                            callback.onCancel();
                        }
                    });
            if (status != 0) {
                throw new WearKitException(status);
            }
            return null;
        });
    }

    private static String namesOf(Permission[] permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new WearKitException(5);
        }
        JSONArray names = new JSONArray();
        for (Permission permission : permissions) {
            names.add(permission.name());
        }
        return names.toJSONString();
    }
}
