// Stand-in for Huawei Wear Engine's P2pClient (no registry here serves Wear Engine): messages between the app and its
// watch app. The watch (WearEngineStandIn) answers pings and install checks, keeps what is sent and delivers the
// watch's messages to the registered receivers.
package com.huawei.wearengine.p2p;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.WearEngineStandIn;
import com.huawei.wearengine.common.WearEngineErrorCode;
import com.huawei.wearengine.device.Device;

public class P2pClient {
    /**
     * Result code of a message the watch app received.
     */
    public static final int SEND_RESULT_OK = 207;

    private String peerPkgName;
    private String peerFingerPrint;

    public P2pClient setPeerPkgName(String peerPkgName) {
        this.peerPkgName = peerPkgName;
        return this;
    }

    public P2pClient setPeerFingerPrint(String peerFingerPrint) {
        this.peerFingerPrint = peerFingerPrint;
        return this;
    }

    public Task<Void> ping(Device device, PingCallback callback) {
        return Tasks.callInBackground(() -> {
            checkConnected(device);
            callback.onPingResult(WearEngineStandIn.pingResult());
            return null;
        });
    }

    public Task<Boolean> isAppInstalled(Device device, String pkgName) {
        return Tasks.callInBackground(() -> {
            checkConnected(device);
            return WearEngineStandIn.isWatchAppInstalled(pkgName);
        });
    }

    public Task<Void> send(Device device, Message message, SendCallback callback) {
        // The engine queues a message when the app hands it over, so the watch gets messages in the order sent.
        WearEngineException refused = device == null || !device.isConnected()
                ? new WearEngineException(WearEngineErrorCode.ERROR_CODE_DEVICE_NOT_CONNECTED)
                : message == null || peerPkgName == null || peerFingerPrint == null
                ? new WearEngineException(WearEngineErrorCode.ERROR_CODE_INVALID_ARGUMENT) : null;
        if (refused == null) {
            WearEngineStandIn.keepSent(device, message);
        }
        return Tasks.callInBackground(() -> {
            if (refused != null) {
                throw refused;
            }
            callback.onSendProgress(100);
            callback.onSendResult(SEND_RESULT_OK);
            return null;
        });
    }

    public Task<Void> registerReceiver(Device device, Receiver receiver) {
        return Tasks.callInBackground(() -> {
            checkConnected(device);
            WearEngineStandIn.addReceiver(device, receiver);
            return null;
        });
    }

    private static void checkConnected(Device device) {
        if (device == null || !device.isConnected()) {
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_DEVICE_NOT_CONNECTED);
        }
    }
}
