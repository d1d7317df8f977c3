package com.hihonor.mcs.fitness.wear.api.p2p;

import com.hihonor.mcs.fitness.wear.api.device.Device;
import com.hihonor.mcs.fitness.wear.task.Task;

/**
 * Stands in for Honor Wear Kit's P2pClient: messages between an app and its peer app on a watch;
 * the first commit's P2pClientImpl implements it.
 */
public interface P2pClient {
    P2pClient setPeerPkgName(String peerPkgName);

    P2pClient setPeerFingerPrint(String peerFingerPrint);

    Task<Void> send(Device device, Message message, SendCallback sendCallback);

    Task<Void> send(Peer peer, Message message, SendCallback sendCallback);

    Task<Void> registerReceiver(Device device, Receiver receiver);

    Task<Void> registerReceiver(Peer peer, Receiver receiver);

    Task<Void> unregisterReceiver(Receiver receiver);

    Task<Void> cancelFileTransfer(Device device, FileIdentification file, CancelFileTransferCallBack callBack);

    Task<Void> cancelFileTransfer(Peer peer, FileIdentification file, CancelFileTransferCallBack callBack);

    Task<Integer> getAppVersion(Device device, String pkgName);

    Task<Boolean> isAppInstalled(Device device, String pkgName);

    Task<Void> ping(Device device, PingCallback pingCallback);
}
