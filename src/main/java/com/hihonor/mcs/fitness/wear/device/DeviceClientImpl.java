/*
 * Queries the watch health service for device information: whether a device is available, the
 * bonded and common device lists, and a device's free storage. Each public method runs in a
 * background Task, ensures the service is connected and checks the "device_base" level, failing
 * with code 15 if it is too low. It then sends a command whose id is built from module 1002 and a
 * sub-module number. Replies are JSON. The boolean and list calls parse them as Response objects
 * and fail with 501 when parsing yields nothing or the response reports failure. The storage call
 * reads errorCode and data directly, and content of the wrong shape fails with 403.
 */
package com.hihonor.mcs.fitness.wear.device;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.BaseClient;
import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.api.device.DeviceClient;
import com.hihonor.mcs.fitness.wear.api.device.DeviceImpl;
import com.hihonor.mcs.fitness.wear.service.Response;
import com.hihonor.mcs.fitness.wear.service.WearKitException;
import com.hihonor.mcs.fitness.wear.task.Task;
import com.hihonor.mcs.fitness.wear.task.Tasks;
import com.hihonor.mcs.fitness.wear.utils.JsonUtil;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康服务Device相关操作类
 *
 */
public class DeviceClientImpl extends BaseClient implements DeviceClient {
    private static final String TAG = "DeviceClientImpl";

    public static volatile DeviceClientImpl instance = null;

    public DeviceClientImpl(Context context) {
        super(context);
    }

    /**
     * 查询与设备的连接状态
     *
     * @return 表示是否连接成功的结果
     */
    @Override
    public final Task<Boolean> hasAvailableDevices() {
        return Tasks.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("device_base")) {
                    LogUtil.error(TAG, "hasAvailableDevices failed as health version is low");
                    throw new WearKitException(15);
                }
                // Sub-module 3 under module 1002 selects the availability query; the command
                // carries no device id and no payload.
                int reqId = healthServiceProxy.buildReqId(
                        1002,
                        3
                );

                String reply = healthServiceProxy.sendDeviceCmd(null, reqId, null);
                Response rsp = JsonUtil.fromJson(reply, Response.class);
                // A null parse result and a failed response both become code 501, so callers
                // cannot tell them apart by code.
                if (rsp == null) {
                    LogUtil.warn(TAG, "response is null");
                    throw new WearKitException(501);
                }

                if (!rsp.isSuccess()) {
                    LogUtil.warn(TAG, "response is failed");
                    throw new WearKitException(501);
                }

                Object dataObj = rsp.getData();
                // Only a Boolean payload is accepted; any other type, including null, ends in code
                // 403 below.
                if (dataObj instanceof Boolean) {
                    return (Boolean) dataObj;
                }
                throw new WearKitException(403);
            }
        });
    }

    /**
     * 获取可用设备列表，状态可以查询设备是否连接
     *
     * @return 表示成功获取设备列表的结果
     *
     */
    @Override
    public final Task<List<Device>> getBondedDevices() {
        return Tasks.callInBackground(new Callable<List<Device>>() {
            @Override
            public List<Device> call() throws Exception {
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("device_base")) {
                    LogUtil.error(TAG, "getBondedDevices failed as health version is low");
                    throw new WearKitException(15);
                }
                // The bonded and common lists share getDevices and differ only in sub-module 1
                // versus 2.
                return getDevices(DeviceClientImpl.this, 1002, 1);
            }
        });
    }

    @Override
    public Task<List<Device>> getCommonDevice() {
        return Tasks.callInBackground(new Callable<List<Device>>() {
            @Override public List<Device> call() throws Exception {
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("device_base")) {
                    LogUtil.error(TAG, "getCommonDevice failed as health version is low");
                    throw new WearKitException(15);
                }
                return getDevices(DeviceClientImpl.this, 1002, 2);
            }
        });
    }

    /**
     * Shared by both list queries, and static, so it takes the client whose proxy sends the
     * command. Unlike the background methods it does no connection or level check, so callers must
     * do that first. An absent or empty device list yields an immutable empty list rather than
     * null.
     */
    public static List<Device> getDevices(DeviceClientImpl deviceClient, int moduleId, int subModuleId) {
        int reqId = deviceClient.healthServiceProxy.buildReqId(moduleId, subModuleId);

        String reply = deviceClient.healthServiceProxy.sendDeviceCmd(null, reqId, null);
        Response rsp = JsonUtil.fromJson(reply, Response.class);
        if (rsp == null) {
            LogUtil.warn(TAG, "response is null");
            throw new WearKitException(501);
        }

        if (!rsp.isSuccess()) {
            LogUtil.warn(TAG, "response is failed");
            throw new WearKitException(501);
        }

        Object dataObj = rsp.getData();
        if (dataObj == null) {
            LogUtil.warn(TAG, "response data is null");
            return Collections.emptyList();
        } else {
            // The data object is turned back into a JSON string and parsed as a list of
            // DeviceImpl.
            List<DeviceImpl> devices = JsonUtil.jsonToList(dataObj.toString(), DeviceImpl.class);
            if (devices == null || devices.isEmpty()) {
                LogUtil.warn(TAG, "response devices is null or empty");
                return Collections.emptyList();
            }
            List<Device> retDevices = new ArrayList<>();
            for (DeviceImpl device : devices) {
                // Null entries are dropped, so the result may be shorter than the parsed list.
                if (device == null) {
                    continue;
                }

                // Each capability bit maps to a flag where 0 means the bit is set and 1 means it
                // is clear: bit 1 for p2p, bit 2 for monitor, bit 4 for notify. For example
                // capability 5 (binary 101) gives p2p 0, monitor 1, notify 0.
                int capability = device.getCapability();

                if ((capability & 1) == 1) {
                    device.setP2pCapability(0);
                } else {
                    device.setP2pCapability(1);
                }

                if ((capability & 2) == 2) {
                    device.setMonitorCapability(0);
                } else {
                    device.setMonitorCapability(1);
                }

                if ((capability & 4) == 4) {
                    device.setNotifyCapability(0);
                } else {
                    device.setNotifyCapability(1);
                }

                retDevices.add(device);
            }
            return retDevices;
        }
    }

    /**
     * 获取手表的可用存储空间，单位kb
     *
     * @return 手表可用空间
     */
    @Override
    public Task<Integer> getAvailableKbytes(Device target) {
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override public Integer call() throws Exception {
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("device_base")) {
                    LogUtil.error(TAG, "getAvailableKbytes failed as health version is low");
                    throw new WearKitException(15);
                }
                int kbytes = 0;

                // A missing target or empty uuid returns 0 without sending a command, so a result
                // of 0 does not prove the device was queried.
                if (target == null || target.getUuid() == null || target.getUuid().isEmpty()) {
                    return kbytes;
                }

                // Sub-module 8 selects the storage query, which is sent to the target's uuid.
                int reqCmd = healthServiceProxy.buildReqId(1002,
                        8);
                String responseCmd = healthServiceProxy.sendDeviceCmd(target.getUuid(), reqCmd, null);
                try {
                    JSONObject responseJson = new JSONObject(responseCmd);
                    // Any errorCode other than 100000 is rethrown as a WearKitException carrying
                    // that same code.
                    final int ERROR_CODE_OK = 100000;
                    int errorCode = responseJson.getInt("errorCode");
                    if (errorCode != ERROR_CODE_OK) {
                        LogUtil.warn(TAG, "errorCode:" + errorCode);
                        throw new WearKitException(errorCode);
                    }
                    JSONObject data = responseJson.getJSONObject("data");
                    if (data != null) {
                        // The value is read as a double and truncated toward zero, so 2048.9
                        // becomes 2048.
                        kbytes = (int) data.getDouble("value");
                    }
                } catch (JSONException | NullPointerException e) {
                    LogUtil.error(TAG, "getAvailableKbytes() Exception");
                    throw new WearKitException(403);
                }
                return kbytes;
            }
        });
    }

}
