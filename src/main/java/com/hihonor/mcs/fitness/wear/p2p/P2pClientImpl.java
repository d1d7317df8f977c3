/*
 * Implements the phone-side peer-to-peer client: it sends messages and files to an app on a
 * connected wearable, registers receivers for what that app sends back, and cancels file uploads.
 * It also asks whether the remote app is installed, which version it has, and whether it answers a
 * ping. Each public operation runs inside a background task that checks its arguments and the
 * device connection, calls ensureServiceConnected, confirms the p2p_base feature through
 * apiLevelManager, then builds a P2pMessage and passes it as JSON to healthServiceProxy. Both send
 * overloads end in sendMessage, and both registerReceiver overloads route device callbacks into
 * handleReceivedMessage. The Device overloads take the peer package and fingerprint from the
 * fields set by setPeerPkgName and setPeerFingerPrint, while the Peer overloads read them from the
 * Peer; upload task ids and registered device uuids are kept in shared concurrent collections for
 * later cancel and unregister calls.
 */
package com.hihonor.mcs.fitness.wear.p2p;

import android.content.Context;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.hihonor.healthservice.FileRequest;
import com.hihonor.mcs.fitness.wear.BaseClient;
import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.api.p2p.CancelFileTransferCallBack;
import com.hihonor.mcs.fitness.wear.api.p2p.FileIdentification;
import com.hihonor.mcs.fitness.wear.api.p2p.Message;
import com.hihonor.mcs.fitness.wear.api.p2p.P2pClient;
import com.hihonor.mcs.fitness.wear.api.p2p.P2pMessage;
import com.hihonor.mcs.fitness.wear.api.p2p.Peer;
import com.hihonor.mcs.fitness.wear.api.p2p.PingCallback;
import com.hihonor.mcs.fitness.wear.api.p2p.Receiver;
import com.hihonor.mcs.fitness.wear.api.p2p.SendCallback;
import com.hihonor.mcs.fitness.wear.common.WearKitErrorCode;
import com.hihonor.mcs.fitness.wear.service.DeviceCallback;
import com.hihonor.mcs.fitness.wear.service.Response;
import com.hihonor.mcs.fitness.wear.service.WearKitException;
import com.hihonor.mcs.fitness.wear.task.Task;
import com.hihonor.mcs.fitness.wear.task.Tasks;
import com.hihonor.mcs.fitness.wear.utils.ApkUtil;
import com.hihonor.mcs.fitness.wear.utils.ErrorCodeHelper;
import com.hihonor.mcs.fitness.wear.utils.FileUtil;
import com.hihonor.mcs.fitness.wear.utils.JsonUtil;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The static helpers sendMessage and handleReceivedMessage receive this client as a parameter and
 * read its context, proxy, feature flags and task map through it, so all state they use is the
 * state of the instance passed in.
 */
public class P2pClientImpl extends BaseClient implements P2pClient {
    private static final String TAG = "P2pClient";

    /**
     * 单例实例
     */
    public static volatile P2pClientImpl instance = null;

    /**
     * Destination package for the Device overloads of send and registerReceiver and for ping; when
     * it is empty each of them falls back to this app's own package name from ApkUtil.
     */
    public String peerPkgName;

    /**
     * Destination certificate for the Device overloads; send and registerReceiver on a Device
     * throw code 5 while it is empty.
     */
    public String peerFingerPrint;

    /**
     * 跨设备消息id计数器
     */
    public AtomicInteger messageIdCounter = new AtomicInteger();

    /**
     * fileTaskIds：文件名与健康服务rpc任务id映射表
     */
    public ConcurrentHashMap<String, Integer> fileTaskIds = new ConcurrentHashMap<>();

    /**
     * Devices where a receiver was registered; it is filled, walked and emptied from background
     * tasks, so it is a copy-on-write list.
     */
    public List<String> registeredUuids = new CopyOnWriteArrayList<>();

    /**
     * P2pClientImpl构造函数
     *
     * @param context context
     */
    public P2pClientImpl(Context context) {
        // The context, healthServiceProxy and apiLevelManager used throughout this class are not
        // declared here but come from the superclass.
        super(context);
    }

    /**
     * send(final Device device, final Message message, final SendCallback sendCallback)
     *
     * @param device device
     * @param message message
     * @param sendCallback sendCallback
     * @return Task<Void>
     */
    @Override
    public Task<Void> send(Device device, Message message, SendCallback sendCallback) {
        // The argument, connection and feature checks below run inside the callable, after the
        // task object has been created, so they fail the task's work rather than the call that
        // builds it.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                // Only the fingerprint field is mandatory here; an empty peerPkgName is allowed
                // and is replaced by this app's package name inside sendMessage.
                if (device == null || message == null || sendCallback == null
                    || TextUtils.isEmpty(peerFingerPrint)) {
                    LogUtil.error(TAG, "param is null");
                    throw new WearKitException(5);
                }
                // The connection check comes before ensureServiceConnected, so a disconnected
                // device fails with code 17 before the service is contacted.
                if (!device.isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                // Without the p2p_base feature every operation in this class stops at this point
                // with code 15.
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "send failed as health version is low");
                    throw new WearKitException(15);
                }
                // Passes the instance fields as the peer identity; the Peer overload passes the
                // Peer's own package and fingerprint into the same helper.
                sendMessage(P2pClientImpl.this, message, device, sendCallback,
                    peerPkgName, peerFingerPrint);
                return null;
            }
        });
    }

    /**
     * registerReceiver(final Device device, final Receiver receiver)
     *
     * @param device device
     * @param receiver receiver
     * @return Task<Void>
     */
    @Override
    public Task<Void> registerReceiver(Device device, Receiver receiver) {
        // Registers a callback through postDeviceCmd; each time the service invokes it, the
        // payload is parsed and dispatched to the given receiver together with this device's uuid.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (device == null || receiver == null || TextUtils.isEmpty(peerFingerPrint)) {
                    LogUtil.error(TAG, "param is null");
                    throw new WearKitException(5);
                }
                if (!device.isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "registerReceiver failed as health version is low");
                    throw new WearKitException(15);
                }
                // 包装本机包名和证书，及对端包名和证书
                String pkgName = TextUtils.isEmpty(peerPkgName)
                    ? ApkUtil.getPackageName(context) : peerPkgName;
                // The registration names both apps and both certificates: this app's package and
                // signing digest as source, the peer package and the peer fingerprint as
                // destination.
                P2pMessage p2pMsg = createP2pMessageWithCertificates(pkgName, peerFingerPrint);

                // The same p2p_message_register flag later decides in handleReceivedMessage
                // whether payloads are Base64-decoded, so the register mode and the payload
                // decoding change together: 107 pairs with decoding, 101 with plain UTF-8 bytes.
                int mode = apiLevelManager.isSupported("p2p_message_register") ? 107 : 101;
                int status = healthServiceProxy.postDeviceCmd(device.getUuid(),
                    healthServiceProxy.buildReqId(1004, mode),
                    JsonUtil.toJson(p2pMsg),
                    new DeviceCallback() {
                        @Override
                        public void onDeviceCallback(int errorCode, String payload) {
                            // Every callback payload is parsed as a P2pMessage, whatever errorCode
                            // the service passes alongside it.
                            P2pMessage p2pMessage = JsonUtil.fromJson(payload, P2pMessage.class);
                            handleReceivedMessage(P2pClientImpl.this, p2pMessage, receiver,
                                device.getUuid());
                        }
                    });
                // A nonzero status is used directly as the exception code, and in that case the
                // uuid is not recorded.
                if (status != 0) {
                    throw new WearKitException(status);
                }
                // Recorded only after a successful post, so unregisterReceiver later sends its
                // command to this device; registering twice on one device adds the uuid twice and
                // the command is then sent twice.
                registeredUuids.add(device.getUuid());
                return null;
            }
        });
    }

    /**
     * unregisterReceiver(Receiver receiver)
     *
     * @param receiver receiver
     * @return Task
     */
    @Override
    public Task unregisterReceiver(Receiver receiver) {
        // Unregisters by sending the cancel command to every uuid that registerReceiver recorded,
        // from either overload.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (receiver == null) {
                    LogUtil.error(TAG, "param is null");
                    throw new WearKitException(5);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "unregisterReceiver failed as health version is low");
                    throw new WearKitException(15);
                }

                // The unregister message carries only this app's package name as its source.
                P2pMessage p2pMsg = new P2pMessage();
                p2pMsg.setSourcePkgName(ApkUtil.getPackageName(context));
                Response response = null;
                // Each command is sent synchronously and its reply parsed; with an empty list the
                // loop does not run, response stays null, and the method only clears the list.
                for (String uuid : registeredUuids) {
                    String data = healthServiceProxy.sendDeviceCmd(
                            uuid, healthServiceProxy.buildReqId(1004, 102), JsonUtil.toJson(p2pMsg));
                    response = JsonUtil.fromJson(data, Response.class);
                }
                // When WearKitErrorCode has a message for the service's code, that code is thrown
                // as it is; otherwise ErrorCodeHelper maps it to a kit code first. Every
                // sendDeviceCmd reply in this class goes through this same mapping.
                if (response != null && !response.isSuccess()) {
                    String errorMsg = WearKitErrorCode.getErrorMsgFromCode(
                        response.getErrorCode());
                    if (TextUtils.isEmpty(errorMsg)) {
                        int errorCode = ErrorCodeHelper.SingleTonHolder.INSTANCE.mapErrorCode(
                                response.getErrorCode());
                        throw new WearKitException(errorCode);
                    } else {
                        throw new WearKitException(response.getErrorCode());
                    }
                }
                // Cleared only when no exception was thrown, so after a failure the uuids stay and
                // a later call sends the command to all of them again.
                registeredUuids.clear();
                return null;
            }
        });
    }

    /**
     * send(Peer peer, Message message, SendCallback sendCallback)
     *
     * @param peer Peer
     * @param message Message
     * @param sendCallback SendCallback
     * @return Task<Void>
     */
    @Override
    public Task<Void> send(Peer peer, Message message, SendCallback sendCallback) {
        // Same flow as the Device overload, but device, package and fingerprint all come from
        // peer, so no setter has to be called first.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (peer == null || peer.getDevice() == null || message == null
                    || sendCallback == null || TextUtils.isEmpty(peer.getFingerPrint())) {
                    LogUtil.error(TAG, "param is null");
                    throw new WearKitException(5);
                }
                if (!peer.getDevice().isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "send failed as health version is low");
                    throw new WearKitException(15);
                }
                sendMessage(P2pClientImpl.this, message, peer.getDevice(), sendCallback,
                    peer.getPkgName(), peer.getFingerPrint());
                return null;
            }
        });
    }

    /**
     * registerReceiver(Peer destPeer, Receiver receiver)
     *
     * @param peer Peer
     * @param receiver Receiver
     * @return Task<Void>
     */
    @Override
    public Task<Void> registerReceiver(Peer peer, Receiver receiver) {
        // Mirrors the Device overload with the identity taken from peer; the recorded uuid goes
        // into the same registeredUuids list the Device overload uses.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (peer == null || peer.getDevice() == null || receiver == null
                    || TextUtils.isEmpty(peer.getFingerPrint())) {
                    LogUtil.error(TAG, "param is null");
                    throw new WearKitException(5);
                }
                if (!peer.getDevice().isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "registerReceiver failed as health version is low");
                    throw new WearKitException(15);
                }

                // 包装本机包名和证书，及对端包名和证书
                String pkgName = TextUtils.isEmpty(peer.getPkgName())
                    ? ApkUtil.getPackageName(context) : peer.getPkgName();
                P2pMessage p2pMsg = createP2pMessageWithCertificates(pkgName, peer.getFingerPrint());

                int mode = apiLevelManager.isSupported("p2p_message_register") ? 107 : 101;
                int status = healthServiceProxy.postDeviceCmd(peer.getDevice().getUuid(),
                    healthServiceProxy.buildReqId(1004, mode),
                    JsonUtil.toJson(p2pMsg),
                    new DeviceCallback() {
                        @Override
                        public void onDeviceCallback(int errorCode, String payload) {
                            P2pMessage p2pMessage = JsonUtil.fromJson(payload, P2pMessage.class);
                            handleReceivedMessage(P2pClientImpl.this, p2pMessage, receiver,
                                peer.getDevice().getUuid());
                        }
                    });
                if (status != 0) {
                    throw new WearKitException(status);
                }
                // Recorded after a zero status, as in the Device overload, so one
                // unregisterReceiver call covers registrations made through both overloads.
                registeredUuids.add(peer.getDevice().getUuid());
                return null;
            }
        });
    }

    /**
     * cancelFileTransfer(Device device,
     * final FileIdentification file, CancelFileTransferCallBack cancelCallBack)
     *
     * @param device Device
     * @param file FileIdentification
     * @param cancelCallBack CancelFileTransferCallBack
     * @return Task<Void>
     */
    @Override
    public Task<Void> cancelFileTransfer(Device device, FileIdentification file,
        CancelFileTransferCallBack cancelCallBack) {
        // Cancels an upload started by sendMessage, looked up by the file's name in fileTaskIds;
        // the device uuid goes to the service but takes no part in the lookup.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (device == null || file == null || cancelCallBack == null) {
                    LogUtil.error(TAG, "param is null");
                    throw new WearKitException(5);
                }
                if (!device.isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 104857600 bytes is 100 x 1024 x 1024, the same ceiling that sendMessage applies
                // to uploads; File.length() returns 0 for a missing file, which passes this check.
                if (file.getFile().length() > 104857600L) {
                    LogUtil.error(TAG, "File size cannot exceed 100M");
                    throw new WearKitException(5);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "cancelFileTransfer failed as health version is low");
                    throw new WearKitException(15);
                }
                // The key is the bare file name, so two files with the same name in different
                // folders share one entry, and the later upload's task id has replaced the earlier
                // one.
                if (fileTaskIds.containsKey(file.getFile().getName())) {
                    int taskId = fileTaskIds.get(file.getFile().getName());
                    int result = healthServiceProxy.cancelFileRequest(device.getUuid(), taskId);
                    // A nonzero result keeps the entry, so a failed cancel can be retried; the
                    // callback receives the result in both cases.
                    if (result == 0) {
                        fileTaskIds.remove(file.getFile().getName());
                    }
                    cancelCallBack.onCancelFileTransferResult(result);
                } else {
                    // A name with no recorded task, for example one already cancelled successfully
                    // or never uploaded, fails with code 11.
                    throw new WearKitException(11);
                }
                return null;
            }
        });
    }

    /**
     * cancelFileTransfer(Peer peer,
     * final FileIdentification file, CancelFileTransferCallBack cancelCallBack)
     *
     * @param peer Peer
     * @param file FileIdentification
     * @param cancelCallBack CancelFileTransferCallBack
     * @return Task<Void>
     */
    @Override
    public Task<Void> cancelFileTransfer(Peer peer, FileIdentification file,
        CancelFileTransferCallBack cancelCallBack) {
        // Same as the Device overload, with peer.getDevice() supplying the connection state and
        // the uuid.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (peer == null || peer.getDevice() == null || file == null
                    || cancelCallBack == null) {
                    LogUtil.error(TAG, "param is null");
                    throw new WearKitException(5);
                }
                if (!peer.getDevice().isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                if (file.getFile().length() > 104857600L) {
                    LogUtil.error(TAG, "File size cannot exceed 100M");
                    throw new WearKitException(5);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "cancelFileTransfer failed as health version is low");
                    throw new WearKitException(15);
                }
                if (fileTaskIds.containsKey(file.getFile().getName())) {
                    int taskId = fileTaskIds.get(file.getFile().getName());
                    int result = healthServiceProxy.cancelFileRequest(
                        peer.getDevice().getUuid(), taskId);
                    if (result == 0) {
                        fileTaskIds.remove(file.getFile().getName());
                    }
                    cancelCallBack.onCancelFileTransferResult(result);
                } else {
                    throw new WearKitException(11);
                }
                return null;
            }
        });
    }

    /**
     * getAppVersion(Device device, final String pkgName)
     *
     * @param device Device
     * @param pkgName pkgName
     * @return Task<Integer>
     */
    @Override
    public Task<Integer> getAppVersion(Device device, String pkgName) {
        // Sends a synchronous query with command type 4 for pkgName and returns the integer
        // response field of the reply as the task result.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (device == null || TextUtils.isEmpty(pkgName)) {
                    LogUtil.error(TAG, "device or targetPkgName is null");
                    throw new WearKitException(5);
                }
                if (!device.isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "getAppVersion failed as health version is low");
                    throw new WearKitException(15);
                }

                // 创建P2p消息
                P2pMessage p2pMsg = createP2pMessage(4, pkgName);

                String data = healthServiceProxy.sendDeviceCmd(
                    device.getUuid(), healthServiceProxy.buildReqId(1004, 104),
                    JsonUtil.toJson(p2pMsg));
                // The reply is a Response wrapper; its data field holds a P2pMessage whose
                // response field carries the answer.
                Response response = JsonUtil.fromJson(data, Response.class);
                if (!response.isSuccess()) {
                    String errorMsg = WearKitErrorCode.getErrorMsgFromCode(response.getErrorCode());
                    if (TextUtils.isEmpty(errorMsg)) {
                        int errorCode = ErrorCodeHelper.SingleTonHolder.INSTANCE.mapErrorCode(
                            response.getErrorCode());
                        throw new WearKitException(errorCode);
                    } else {
                        throw new WearKitException(response.getErrorCode());
                    }
                }
                // The data object is turned back into a string and parsed a second time to reach
                // that inner P2pMessage.
                P2pMessage resp = JsonUtil.fromJson(response.getData().toString(), P2pMessage.class);
                return resp.getResponse();
            }
        });
    }

    /**
     * isAppInstalled(Device device, final String pkgName)
     *
     * @param device Device
     * @param pkgName pkgName
     * @return Task<Boolean>
     */
    @Override
    public Task<Boolean> isAppInstalled(Device device, String pkgName) {
        // Sends a synchronous query with command type 1 under request mode 103 and turns the
        // reply's response code into a boolean.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (device == null || TextUtils.isEmpty(pkgName)) {
                    LogUtil.error(TAG, "device or targetPkgName is null");
                    throw new WearKitException(5);
                }
                if (!device.isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "isAppInstalled failed as health version is low");
                    throw new WearKitException(15);
                }

                // 创建P2p消息
                P2pMessage p2pMsg = createP2pMessage(1, pkgName);

                String data = healthServiceProxy.sendDeviceCmd(
                    device.getUuid(),
                    healthServiceProxy.buildReqId(1004, 103),
                    JsonUtil.toJson(p2pMsg));
                Response response = JsonUtil.fromJson(data, Response.class);
                if (!response.isSuccess()) {
                    String errorMsg = WearKitErrorCode.getErrorMsgFromCode(response.getErrorCode());
                    if (TextUtils.isEmpty(errorMsg)) {
                        int errorCode = ErrorCodeHelper.SingleTonHolder.INSTANCE.mapErrorCode(
                            response.getErrorCode());
                        throw new WearKitException(errorCode);
                    } else {
                        throw new WearKitException(response.getErrorCode());
                    }
                }
                P2pMessage resp = JsonUtil.fromJson(response.getData().toString(),
                    P2pMessage.class);
                // Any response code other than 200 yields true: 200 gives false and 201 gives
                // true.
                return resp.getResponse() != 200;
            }
        });
    }

    /**
     * ping(Device device, PingCallback pingCallback)
     *
     * @param device Device
     * @param pingCallback pingCallback
     * @return Task<Void>
     */
    @Override
    public Task<Void> ping(Device device, PingCallback pingCallback) {
        // Sends a synchronous ping under request mode 105 and reports the raw response code to the
        // callback instead of returning it.
        return Tasks.callInBackground(new Callable() {
            @Override
            public Object call() {
                if (device == null || pingCallback == null) {
                    LogUtil.error(TAG, "device or pingCallback is null");
                    throw new WearKitException(5);
                }
                if (!device.isConnected()) {
                    LogUtil.error(TAG, "device is not connected");
                    throw new WearKitException(17);
                }
                // 检查健康服务版本
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("p2p_base")) {
                    LogUtil.error(TAG, "ping failed as health version is low");
                    throw new WearKitException(15);
                }
                // Pings the package set by setPeerPkgName, or this app's own package when none was
                // set.
                String pkgName = TextUtils.isEmpty(peerPkgName) ? ApkUtil.getPackageName(context)
                    : peerPkgName;
                P2pMessage p2pMsg = createP2pMessage(1, pkgName);
                String data = healthServiceProxy.sendDeviceCmd(
                    device.getUuid(),
                    healthServiceProxy.buildReqId(1004, 105), JsonUtil.toJson(p2pMsg));
                Response response = JsonUtil.fromJson(data, Response.class);
                if (!response.isSuccess()) {
                    String errorMsg = WearKitErrorCode.getErrorMsgFromCode(response.getErrorCode());
                    if (TextUtils.isEmpty(errorMsg)) {
                        int errorCode = ErrorCodeHelper.SingleTonHolder.INSTANCE.mapErrorCode(
                            response.getErrorCode());
                        throw new WearKitException(errorCode);
                    } else {
                        throw new WearKitException(response.getErrorCode());
                    }
                }
                P2pMessage resp = JsonUtil.fromJson(response.getData().toString(),
                    P2pMessage.class);
                // The callback is invoked inside the callable, before the task finishes; a failed
                // Response throws first, so the callback is not reached then.
                pingCallback.onPingResult(resp.getResponse());
                return null;
            }
        });
    }

    /**
     * Sends one message synchronously. Type 1 carries at most 1024 bytes inline; type 2 uploads a
     * file of 1 to 104857600 bytes; any other type fails with code 5.
     */
    public static void sendMessage(P2pClientImpl p2pClient, Message message, Device device,
        SendCallback sendCallback, String peerPkgName, String peerFingerPrint) {
        if (message.getType() == 1) {
            // Null data fails like oversized data with code 5; exactly 1024 bytes is still
            // accepted.
            if (message.getData() == null
                || message.getData().length > 1024) {
                LogUtil.error(TAG, "Message length size cannot exceed 1KB");
                throw new WearKitException(5);
            }
            String pkgName = TextUtils.isEmpty(peerPkgName) ? ApkUtil.getPackageName(p2pClient.context)
                : peerPkgName;
            // createP2pMessage supplies the command type and a fresh message id; the two lines
            // below add both certificates to it.
            P2pMessage p2pMsg = p2pClient.createP2pMessage(2, pkgName);
            p2pMsg.setSourceCertificate(ApkUtil.getSignatureSha256(p2pClient.context));
            p2pMsg.setDestinationCertificate(peerFingerPrint);
            // Without p2p_send_bytes_message the bytes are decoded as UTF-8 and sent under mode 1.
            // Byte sequences that are not valid UTF-8 become replacement characters, so only text
            // survives this path.
            boolean sendsPlainText = !p2pClient.apiLevelManager.isSupported(
                "p2p_send_bytes_message");
            int mode = 1;
            if (sendsPlainText) {
                p2pMsg.setPayload(new String(message.getData(), StandardCharsets.UTF_8));
            } else {
                // java.util.Base64 is available from API 26. Older devices map each byte 0..255 to
                // one char with ISO-8859-1, which keeps every byte value, and both encodings go
                // out under mode 106.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    p2pMsg.setPayload(Base64.getEncoder().encodeToString(
                        message.getData()));
                } else {
                    p2pMsg.setPayload(new String(message.getData(), StandardCharsets.ISO_8859_1));
                }
                mode = 106;
            }
            String data = p2pClient.healthServiceProxy.sendDeviceCmd(
                device.getUuid(),
                p2pClient.healthServiceProxy.buildReqId(1004, mode),
                JsonUtil.toJson(p2pMsg));

            // The reply is checked with the same error mapping as the other commands before the
            // response code is read.
            Response response = JsonUtil.fromJson(data, Response.class);
            if (!response.isSuccess()) {
                String errorMsg = WearKitErrorCode.getErrorMsgFromCode(response.getErrorCode());
                if (TextUtils.isEmpty(errorMsg)) {
                    int errorCode = ErrorCodeHelper.SingleTonHolder.INSTANCE.mapErrorCode(
                        response.getErrorCode());
                    throw new WearKitException(errorCode);
                } else {
                    throw new WearKitException(response.getErrorCode());
                }
            }
            P2pMessage resp = JsonUtil.fromJson(response.getData().toString(), P2pMessage.class);
            int result = resp.getResponse();
            // For inline messages the callback gets the response code from the reply; for files,
            // below, the callback is handed to uploadFile instead.
            sendCallback.onSendResult(result);
        } else if (message.getType() == 2) {
            if (message.getFile() == null) {
                LogUtil.error(TAG, "file is null");
                throw new WearKitException(5);
            }
            // Both bounds give code 11: an empty or missing file has length 0 and is rejected
            // here, before the open below.
            if (message.getFile().length() > 104857600L
                || message.getFile().length() <= 0) {
                LogUtil.error(TAG, "File size cannot exceed 100M");
                throw new WearKitException(11);
            }
            // The list holds this single request; the file name serves both as the fileId sent to
            // the service and as the key later used in fileTaskIds.
            ArrayList<FileRequest> fileRequestArrayList = new ArrayList<>(1);
            FileRequest fileRequest = new FileRequest();
            fileRequest.fileId = message.getFile().getName();
            try {
                // On success the descriptor opened here is not closed in this method; it travels
                // with the request passed to uploadFile.
                ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(message.getFile(),
                    ParcelFileDescriptor.MODE_READ_ONLY);
                fileRequest.fileDescriptor = fileDescriptor;
            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, "file not found");
                throw new WearKitException(11);
            }
            fileRequestArrayList.add(fileRequest);

            String pkgName = TextUtils.isEmpty(peerPkgName) ? ApkUtil.getPackageName(p2pClient.context)
                : peerPkgName;
            P2pMessage p2pMsg = p2pClient.createP2pMessageWithCertificates(pkgName, peerFingerPrint);
            // Request type 15 uploads the file with the JSON message as metadata; sendCallback
            // goes along, so the upload's result is reported through the service rather than by a
            // call in this method.
            int taskId = p2pClient.healthServiceProxy.uploadFile(device.getUuid(),
                15, fileRequestArrayList,
                JsonUtil.toJson(p2pMsg),
                sendCallback);
            // 小于10000的返回值为错误码
            if (taskId >= 10000) {
                // Putting a name that is already present replaces the earlier task id, so only the
                // newest upload of that name can be cancelled.
                p2pClient.fileTaskIds.put(fileRequest.fileId, taskId);
            } else {
                // The descriptor is closed before throwing, so a rejected upload does not keep the
                // file open; the returned value itself becomes the exception code.
                FileUtil.closeQuietly(fileRequest.fileDescriptor);
                throw new WearKitException(taskId);
            }
        } else {
            // Message types other than 1 and 2 are rejected with code 5 before anything is sent.
            LogUtil.error(TAG, "unknown message type");
            throw new WearKitException(5);
        }
    }

    /**
     * Called from the device callbacks set up by registerReceiver. Command type 2 announces a file
     * to download, type 1 carries an inline message, and any other type is dropped without a log
     * entry.
     */
    public static void handleReceivedMessage(P2pClientImpl p2pClient, P2pMessage message,
        Receiver receiver, String deviceUuid) {
        if (message.getCmdType() == 2) {
            FileRequest fileRequest = new FileRequest();
            fileRequest.fileId = message.getPayload();
            // Received files are stored under files/WearKit in this app's data directory, named by
            // the payload that the peer sent.
            String path = "/data/data/" + ApkUtil.getPackageName(p2pClient.context) + "/files/WearKit";
            File saveFile = new File(path, message.getPayload());
            // The peer-supplied name is checked after canonicalising; for example a payload of
            // ../shared_prefs/x resolves outside WearKit and is refused with only a log entry.
            if (!isInsideDirectory(new File(path), saveFile)) {
                LogUtil.error(TAG, "invalid file name");
                return;
            }
            // Request type 16 downloads into saveFile; the receiver goes to the download, so file
            // arrival is reported through the service and not through onReceiveMessage here.
            p2pClient.healthServiceProxy.downloadFile(deviceUuid, saveFile,
                16, fileRequest, receiver);
        } else if (message.getCmdType() == 1) {
            Message.Builder builder = new Message.Builder();
            builder.setMessageType(1);
            // Keyed on the same flag that chose register mode 107, so the decoding always matches
            // how this client registered.
            boolean receivesPlainText = !p2pClient.apiLevelManager.isSupported(
                "p2p_message_register");
            if (receivesPlainText) {
                builder.setPayload(message.getPayload().getBytes(StandardCharsets.UTF_8));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Reverses the encoding used in sendMessage: Base64 on API 26 and later,
                    // ISO-8859-1 with one byte per char before that.
                    builder.setPayload(Base64.getDecoder().decode(
                        message.getPayload()));
                } else {
                    builder.setPayload(message.getPayload().getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            // Inline messages are always built with message type 1; files reach the receiver only
            // through the download path.
            receiver.onReceiveMessage(builder.build());
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. The appended
     * separator stops a sibling such as WearKitOther from matching the WearKit prefix.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // Any failure to resolve a path counts as outside, so the caller refuses the file.
            return false;
        }
    }

    /**
     * 构造带命令类型和消息id的P2p消息
     *
     * @param cmdType cmdType
     * @param pkgName pkgName
     * @return 发送类消息体
     */
    public final P2pMessage createP2pMessage(int cmdType, String pkgName) {
        // An empty package name fails with code 5; the callers in this class substitute this app's
        // own name beforehand wherever the peer package may be missing.
        if (TextUtils.isEmpty(pkgName)) {
            LogUtil.warn(TAG, "createP2pMessage failed as targetPkgName is null");
            throw new WearKitException(5);
        }
        P2pMessage p2pMsg = new P2pMessage();
        p2pMsg.setCmdType(cmdType);
        // getAndIncrement returns the old value, which can equal MAX_VALUE only at the very top.
        // In that case the counter wraps to MIN_VALUE and the id is read without advancing again.
        // Otherwise a second increment supplies the id: with the counter at 0, the message gets id
        // 1 and the counter ends at 2.
        if (messageIdCounter.getAndIncrement() >= Integer.MAX_VALUE) {
            p2pMsg.setMessageId(messageIdCounter.getAndAdd(0));
        } else {
            p2pMsg.setMessageId(messageIdCounter.getAndIncrement());
        }
        // Source is always this app's package; destination is the package passed in.
        p2pMsg.setSourcePkgName(ApkUtil.getPackageName(context));
        p2pMsg.setDestinationPkgName(pkgName);

        return p2pMsg;
    }

    /**
     * createP2pMessageWithCertificates(final String pkgName, final String fingerPrint)
     *
     * @param pkgName pkgName
     * @param fingerPrint fingerPrint
     * @return P2pMessage
     */
    public final P2pMessage createP2pMessageWithCertificates(final String pkgName,
        final String fingerPrint) {
        // Both values are required and fail with code 5 when empty; callers replace an empty
        // package name with this app's before calling, but pass the fingerprint through unchanged.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(fingerPrint)) {
            LogUtil.warn(TAG, "createP2pMessage failed as targetPkgName is null "
                + "or fingerPrint is null");
            throw new WearKitException(5);
        }
        P2pMessage p2pMsg = new P2pMessage();
        p2pMsg.setSourcePkgName(ApkUtil.getPackageName(context));
        p2pMsg.setDestinationPkgName(pkgName);
        // Source certificate is this app's SHA-256 signature digest as ApkUtil computes it;
        // destination is the fingerprint supplied by the caller.
        p2pMsg.setSourceCertificate(ApkUtil.getSignatureSha256(context));
        p2pMsg.setDestinationCertificate(fingerPrint);

        return p2pMsg;
    }

    /**
     * setPeerPkgName(String peerPkgName)
     *
     * @param peerPkgName peerPkgName
     * @return P2pClient
     */
    @Override
    public P2pClient setPeerPkgName(String peerPkgName) {
        // Each callable reads the field when it runs, not when its task is created, so changing it
        // between the two changes the peer of a pending call.
        this.peerPkgName = peerPkgName;
        // Returns the static instance field for chaining, not this.
        return instance;
    }

    /**
     * setPeerFingerPrint(String peerFingerPrint)
     *
     * @param peerFingerPrint peerFingerPrint
     * @return P2pClient
     */
    @Override
    public P2pClient setPeerFingerPrint(String peerFingerPrint) {
        // Must be set before the Device overloads of send and registerReceiver run, since both
        // reject an empty fingerprint with code 5.
        this.peerFingerPrint = peerFingerPrint;
        return instance;
    }
}
