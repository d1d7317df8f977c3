/*
 * Process-wide client that runs each OTA request as a background task on the shared
 * OtaServiceProxy, so every public request method returns at once and results arrive only through
 * the caller's callback. Requests with remote answers wrap the app callback in a binder callback
 * that always reports a success CallResult with the payload. A WearEngineException raised inside
 * the task is caught there and delivered to the same app callback as a failed CallResult with a
 * null or empty payload. The two connection-listener methods instead return their Task and hand
 * the same connectCallback object to the proxy for registering and unregistering.
 */
package com.huawei.wearengine.ota;

import android.util.Log;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.c;
import com.huawei.wearengine.client.ServiceConnectionListener;
import com.huawei.wearengine.common.WearEngineErrorCode;
import com.huawei.wearengine.connect.ServiceConnectCallback;
import com.huawei.wearengine.device.Device;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 设备更新包客户端类
 *
 */

public class OtaClient {
    private static final String TAG = "OtaClient";
    private static volatile OtaClient instance;
    /**
     * One instance is kept for the client's lifetime, so unregisterOtaServiceConnectionListener
     * passes the remote side the exact object that registerOtaServiceConnectionListener
     * registered.
     */
    private volatile ServiceConnectCallback connectCallback = new ServiceConnectCallback.Stub() {
        @Override
        public void onServiceDisconnect() {
            // The listener is whatever the first getInstance call supplied and may be null.
            if (connectionListener != null) {
                connectionListener.onServiceDisconnect();
            }
        }
    };
    /**
     * Set once in the constructor to the OtaServiceProxy singleton; every request goes through it,
     * and it binds the remote service on first use.
     */
    private OtaServiceProxy serviceProxy;
    private volatile ServiceConnectionListener connectionListener;

    /**
     * 获取更新状态
     *
     * @param device 设备信息
     * @param callback 获取更新状态的回调
     */
    public void getUpgradeStatus(final Device device, final UpgradeStatusCallBack callback) {
        // Built on the calling thread before the task is scheduled, so the task and any later
        // remote status updates share this one wrapper around callback.
        final UpgradeStatusBinderCallBack binderCallBack = new com.huawei.wearengine.ota.a(this, callback);
        Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // Any WearEngineException thrown here, by the argument calls or by the proxy, is
                // reported to callback instead of escaping the task.
                try {
                    com.huawei.wearengine.common.a.a(callback, "upgradeStatusCallBack must not be null");
                    com.huawei.wearengine.common.a.a(device, "device must not be null");
                    serviceProxy.getUpgradeStatus(device, binderCallBack);
                } catch (WearEngineException weex) {
                    com.huawei.wearengine.common.a.a(callback, "upgradeStatusCallBack must not be null");
                    // A failed call carries status RESULT_FAILED, the exception's error code and
                    // the message looked up for that code; the status payload is null, so the
                    // result's status, not the payload, tells failure apart.
                    callback.onStatus(device, CallResult.createFailedCall(weex), null);
                }
                return null;
            }
        });
    }

    /**
     * 注册设备升级结果监听器
     *
     * @param device 设备信息
     * @param onRegisterResultCallback 注册设备升级监听器的回调
     * @param upgradeStatusCallBack 获取设备升级结果的回调
     */
    public void registerUpgradeListener(final Device device,
                                        final OnRegisterResultCallback onRegisterResultCallback,
                                        final UpgradeStatusCallBack upgradeStatusCallBack) {
        final UpgradeStatusBinderCallBack binderCallBack = new com.huawei.wearengine.ota.a(this, upgradeStatusCallBack);
        Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    com.huawei.wearengine.common.a.a(onRegisterResultCallback, "onRegisterResultCallback must not be null");
                    com.huawei.wearengine.common.a.a(device, "device must not be null");
                    com.huawei.wearengine.common.a.a(upgradeStatusCallBack, "upgradeStatusCallBack must not be null");
                    serviceProxy.registerUpgradeListener(device, binderCallBack);
                    // Success is reported as soon as the proxy call returns without throwing;
                    // upgrade status updates come later through binderCallBack.
                    onRegisterResultCallback.onRegisterResult(CallResult.createSuccessCall());
                } catch (WearEngineException weex) {
                    com.huawei.wearengine.common.a.a(onRegisterResultCallback, "onRegisterResultCallback must not be null");
                    onRegisterResultCallback.onRegisterResult(CallResult.createFailedCall(weex));
                }
                return null;
            }
        });
    }

    /**
     * 设备更新包客户端构造函数
     *
     * @param connectionListener 服务连接的状态监听器
     */
    private OtaClient(ServiceConnectionListener connectionListener) {
        // Private, so instances come only from getInstance; constructing also creates the
        // OtaServiceProxy singleton if it does not exist yet.
        Log.d(TAG, "new OtaClient");
        this.serviceProxy = OtaServiceProxy.getInstance();
        this.connectionListener = connectionListener;
    }

    /**
     * 获取设备升级客户端类的实例
     *
     * @param connectionListener 服务连接的状态监听器
     * @return 设备升级客户端类的实例
     */
    public static OtaClient getInstance(ServiceConnectionListener connectionListener) {
        Log.d(TAG, "getInstance");
        // Double-checked locking on the volatile instance: only the first call constructs, so the
        // connectionListener passed to any later call is ignored and the first one stays in
        // effect.
        if (instance == null) {
            synchronized (OtaClient.class) {
                if (instance == null) {
                    instance = new OtaClient(connectionListener);
                }
            }
        }
        return instance;
    }

    /**
     * 升级设备
     *
     * @param device 设备信息
     * @param testEnv 是否测试环境
     * @param callback 更新回调
     */
    public void doUpgrade(final Device device, final String testEnv, final UpgradeCallback callback) {
        // This wrapper only ever reports success; failures reach callback solely through the catch
        // in the task below.
        final UpgradeBinderCallBack binderCallBack = new UpgradeBinderCallBack.a() {
            @Override
            public void onUpgradeStatus(Device device, String resultInfo) {
                callback.onUpgradeStatus(device, CallResult.createSuccessCall(), resultInfo);
            }
        };

        Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    com.huawei.wearengine.common.a.a(callback, "upgradeCallback must not be null");
                    com.huawei.wearengine.common.a.a(device, "device must not be null");
                    serviceProxy.doUpgrade(device, testEnv, binderCallBack);
                } catch (WearEngineException weex) {
                    com.huawei.wearengine.common.a.a(callback, "upgradeCallback must not be null");
                    callback.onUpgradeStatus(device, CallResult.createFailedCall(weex), null);
                }
                return null;
            }
        });
    }

    /**
     * 获取已连接设备
     *
     * @param callback 获取设备结果的回调
     */
    public void getConnectedDevices(final DeviceListCallback callback) {
        final DeviceListBinderCallback binderCallback = new DeviceListBinderCallback.a() {
            @Override
            public void onDeviceListObtain(List<Device> list) {
                callback.onDeviceListObtain(CallResult.createSuccessCall(), list);
            }
        };

        Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    com.huawei.wearengine.common.a.a(callback, "deviceListCallback must not be null");
                    serviceProxy.getConnectedDevices(binderCallback);
                } catch (WearEngineException weex) {
                    com.huawei.wearengine.common.a.a(callback, "deviceListCallback must not be null");
                    // On failure an empty list, not null, is passed alongside the failed result.
                    callback.onDeviceListObtain(CallResult.createFailedCall(weex), Collections.emptyList());
                }
                return null;
            }
        });
    }

    /**
     * 检查是否有新版本
     *
     * @param device 设备信息
     * @param callback 检查结果的回调
     */
    public void getDeviceNewVersion(final Device device, final CheckCallback callback) {
        final CheckBinderCallback binderCallback = new CheckBinderCallback.a() {
            @Override
            public void onCheckComplete(Device device, String versionInfo) {
                // The version info from the remote side is passed through unchanged with a success
                // result.
                callback.onCheckComplete(device, CallResult.createSuccessCall(), versionInfo);
            }
        };

        Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    com.huawei.wearengine.common.a.a(callback, "checkCallback must not be null");
                    com.huawei.wearengine.common.a.a(device, "device must not be null");
                    serviceProxy.getDeviceNewVersion(device, binderCallback);
                } catch (WearEngineException weex) {
                    com.huawei.wearengine.common.a.a(callback, "checkCallback must not be null");
                    callback.onCheckComplete(device, CallResult.createFailedCall(weex), null);
                }
                return null;
            }
        });
    }

    /**
     * 注册服务连接的状态监听器
     *
     * @return 表示注册结果
     */
    public Task<Void> registerOtaServiceConnectionListener() {
        c.e().a(this.connectionListener);
        // The returned Task is the caller's only signal: a WearEngineException from binding, or
        // one thrown for a non-success code below, escapes the Callable instead of going to a
        // callback.
        return Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                int errorCode = serviceProxy.registerOtaServiceConnectCallback(connectCallback);
                // The remote registration answers with an error code rather than throwing, so a
                // non-success code is turned into an exception here.
                if (errorCode != WearEngineErrorCode.ERROR_CODE_SUCCESS) {
                    throw new WearEngineException(errorCode);
                }
                return null;
            }
        });
    }

    /**
     * 注销设备更新包的状态监听器
     *
     * @param device 设备信息
     * @param onUnRegisterResultCallback 注销设备更新包的状态监听器回调
     */
    public void unRegisterUpgradeListener(final Device device, final OnUnRegisterResultCallback onUnRegisterResultCallback) {
        Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    com.huawei.wearengine.common.a.a(onUnRegisterResultCallback, "onUnRegisterResultCallback must not be null");
                    com.huawei.wearengine.common.a.a(device, "device must not be null");
                    // Unregistering has no binder callback, so success is reported directly once
                    // the proxy call returns.
                    serviceProxy.unRegisterUpgradeListener(device);
                    onUnRegisterResultCallback.onUnRegisterResult(CallResult.createSuccessCall());
                } catch (WearEngineException weex) {
                    com.huawei.wearengine.common.a.a(onUnRegisterResultCallback, "onUnRegisterResultCallback must not be null");
                    onUnRegisterResultCallback.onUnRegisterResult(CallResult.createFailedCall(weex));
                }
                return null;
            }
        });
    }

    /**
     * 去注册服务连接的状态监听器
     *
     * @return 去注册的状态结果
     */
    public Task<Void> unregisterOtaServiceConnectionListener() {
        c.e().g();
        return Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                // Passes the same connectCallback instance that registration passed; a non-success
                // code is thrown just as in registration.
                int errorCode = serviceProxy.unregisterOtaServiceConnectCallback(connectCallback);
                if (errorCode != WearEngineErrorCode.ERROR_CODE_SUCCESS) {
                    throw new WearEngineException(errorCode);
                }
                return null;
            }
        });
    }
}
