/*
 * Forwards device commands and file transfers from the wear SDK to the health service's extension
 * interface, and turns remote failures into WearKitException or int result codes. One process-wide
 * instance is shared. HealthServiceBinder sets or clears the remote service through
 * setHealthService on connect, disconnect or refused connection, and most calls fail fast while no
 * interface is held. sendDeviceCmd and postDeviceCmd share a counter under the static lock that
 * caps calls in flight at 10. File transfers adapt the remote callback to the caller's listener by
 * its type: SendCallback for uploads and Receiver for downloads.
 */
package com.hihonor.mcs.fitness.wear.service;

import android.content.Context;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;

import com.hihonor.healthservice.FileRequest;
import com.hihonor.healthservice.IDeviceManagerExt;
import com.hihonor.healthservice.IDeviceResponseCallback;
import com.hihonor.healthservice.IFileRequestCallback;
import com.hihonor.healthservice.IHealthService;
import com.hihonor.mcs.fitness.wear.api.p2p.Message;
import com.hihonor.mcs.fitness.wear.api.p2p.Receiver;
import com.hihonor.mcs.fitness.wear.api.p2p.SendCallback;
import com.hihonor.mcs.fitness.wear.utils.FileUtil;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;

import java.io.File;
import java.util.List;

public class HealthServiceProxy {
    private static final String TAG = HealthServiceProxy.class.getSimpleName();

    /**
     * Guards pendingCount. It is static, so the limit is counted across the whole process.
     */
    public static final Object lock = new Object();

    public static volatile HealthServiceProxy instance = null;

    public IHealthService healthService;

    public IDeviceManagerExt deviceManagerExt;

    /**
     * Number of command calls currently inside the remote call, from 0 to 10. The decrement is
     * guarded, so it never goes below 0.
     */
    public Integer pendingCount = 0;

    /**
     * The context argument is accepted but not stored.
     */
    public HealthServiceProxy(Context context) {
    }

    public static HealthServiceProxy getInstance(Context context) {
        if (instance == null) {
            synchronized (HealthServiceProxy.class) {
                if (instance == null) {
                    instance = new HealthServiceProxy(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the extension binder is fetched and wrapped. Every failure, and a
     * null argument, leaves deviceManagerExt null, so later commands throw code 6. healthService
     * keeps the passed value even when false is returned.
     */
    public boolean setHealthService(IHealthService iHealthService) {
        healthService = iHealthService;
        if (healthService == null) {
            deviceManagerExt = null;
            LogUtil.warn(TAG, "null health service");
            return false;
        }
        try {
            IBinder service = healthService.getBinder("com.hihonor.healthservice.IWearKitExt");
            if (service == null) {
                deviceManagerExt = null;
                LogUtil.warn(TAG, "null health service binder");
                return false;
            }
            deviceManagerExt = IDeviceManagerExt.Stub.asInterface(service);
            if (deviceManagerExt == null) {
                LogUtil.warn(TAG, "null health service mDevManagerExt");
                return false;
            }
            return true;
        } catch (RemoteException e) {
            deviceManagerExt = null;
            LogUtil.info(TAG, "setHealthService RemoteException");
            return false;
        } catch (Exception e) {
            deviceManagerExt = null;
            LogUtil.warn(TAG, "setHealthService Exception all");
            return false;
        }
    }

    /**
     * Puts cmd above the low 8 bits and subId in them; for example (1001, 1) gives 256256 | 1 =
     * 256257. subId must stay within 0 to 255 or it overlaps the cmd bits.
     */
    public int buildReqId(int cmd, int subId) {
        int reqId = (cmd << 8) | subId;
        LogUtil.info(TAG, "reqId=" + reqId);
        return reqId;
    }

    /**
     * Blocks until the remote side answers and returns its reply string. It throws code 6 with no
     * interface, code 22 when 10 calls are already pending, and code 1 on remote or other
     * failures.
     */
    public String sendDeviceCmd(String deviceId, int reqId, String data) {
        if (deviceManagerExt == null) {
            throw new WearKitException(6);
        }
        synchronized (HealthServiceProxy.lock) {
            // The check and increment happen in one lock, so an eleventh concurrent caller is
            // rejected instead of overshooting the cap.
            if (pendingCount < 10) {
                pendingCount = pendingCount + 1;
            } else {
                throw new WearKitException(22);
            }
        }
        try {
            try {
                LogUtil.info(TAG, "send dev cmd, reqId=" + reqId);
                return deviceManagerExt.getDeviceInfo(deviceId, reqId, data);
            } catch (IllegalStateException e) {
                throw WearKitException.convertIllegalStateException(e);
            } catch (RemoteException e) {
                LogUtil.error(TAG, "sendDeviceCmd RemoteException");
                throw new WearKitException(1);
            } catch (Exception e) {
                LogUtil.error(TAG, "sendDeviceCmd Exception");
                throw new WearKitException(1);
            }
        } finally {
            synchronized (HealthServiceProxy.lock) {
                if (pendingCount > 0) {
                    pendingCount = pendingCount - 1;
                }
            }
        }
    }

    /**
     * Returns the remote call's int result. The pending slot covers only registering the request,
     * not the wait for its reply, which comes later on a binder thread through the callback.
     */
    public int postDeviceCmd(String deviceId, int reqId, String data, final DeviceCallback deviceCallback) {
        if (deviceManagerExt == null) {
            throw new WearKitException(6);
        }
        synchronized (HealthServiceProxy.lock) {
            if (pendingCount < 10) {
                pendingCount = pendingCount + 1;
            } else {
                throw new WearKitException(22);
            }
        }
        try {
            try {
                LogUtil.info(TAG, "post dev cmd, reqId=" + reqId);
                return deviceManagerExt.postDeviceCmd(deviceId, reqId, data, new IDeviceResponseCallback.Stub() {
                    public void onSuccess(String deviceId, int reqId, String response) {
                        DeviceCallback callback = deviceCallback;
                        if (callback == null) {
                            return;
                        }
                        // A success with no response is reported as result 1 with null data;
                        // otherwise 0 with the response.
                        if (response == null) {
                            callback.onDeviceCallback(1, null);
                        } else {
                            callback.onDeviceCallback(0, response);
                        }
                    }

                    public void onFailure(String deviceId, int reqId, int errorCode) {
                        // Failure and timeout both pass the remote error code through unchanged.
                        if (deviceCallback != null) {
                            deviceCallback.onDeviceCallback(errorCode, null);
                        }
                    }

                    public void onTimeout(String deviceId, int reqId, int errorCode) {
                        if (deviceCallback != null) {
                            deviceCallback.onDeviceCallback(errorCode, null);
                        }
                    }
                });
            } catch (IllegalStateException e) {
                throw WearKitException.convertIllegalStateException(e);
            } catch (RemoteException e) {
                LogUtil.error(TAG, "postDeviceCmd RemoteException");
                throw new WearKitException(1);
            } catch (Exception e) {
                LogUtil.error(TAG, "postDeviceCmd Exception");
                throw new WearKitException(1);
            }
        } finally {
            synchronized (HealthServiceProxy.lock) {
                if (pendingCount > 0) {
                    pendingCount = pendingCount - 1;
                }
            }
        }
    }

    /**
     * Reports most problems as return codes rather than exceptions: 6 with no interface, 5 for a
     * null listener, 1 on RemoteException; an IllegalStateException is converted and thrown. Only
     * a SendCallback listener gets events; a listener of any other type is accepted but never
     * called. Listener exceptions are caught and logged, so they never reach the remote caller.
     */
    public <T> int uploadFile(String deviceId, final int fileType, List<FileRequest> fileParams, String data, final T listener) {
        if (deviceManagerExt == null) {
            LogUtil.warn(TAG, "null dev manager service");
            return 6;
        } else if (listener == null) {
            LogUtil.error(TAG, "listener is null");
            return 5;
        } else {
            try {
                LogUtil.info(TAG, "start upload file,fileType:" + fileType + "param:" + fileParams);
                return deviceManagerExt.sendFileRequestList(deviceId, fileType, fileParams, data, new IFileRequestCallback.Stub() {
                    // Per-request high-water mark. It starts at 0, so a 0% status is never
                    // reported.
                    private int lastProgress = 0;

                    @Override
                    public void onFileReady(String deviceId, ParcelFileDescriptor parcelFileDescriptor) throws RemoteException {
                        // A ready file ends the upload with result 0.
                        if (listener instanceof SendCallback) {
                            try {
                                ((SendCallback) listener).onSendResult(0);
                            } catch (Exception e) {
                                LogUtil.error(HealthServiceProxy.TAG, "uploadFile onCompleted fail, callback handling exceptions");
                            }
                        }
                    }

                    @Override
                    public ParcelFileDescriptor openFile(String fileId) throws RemoteException {
                        // Returns null for every file id.
                        return null;
                    }

                    @Override
                    public void onFilesReceived(String[] fileIds) throws RemoteException {
                    }

                    @Override
                    public void onFileStatus(String fileId, int currentSize, int totalSize) throws RemoteException {
                        if (listener instanceof SendCallback) {
                            try {
                                // Progress is reported only when it rises, so repeats and
                                // regressions are dropped. For example, 50 of 200 gives 25. A
                                // totalSize of 0 throws, is caught below, and is only logged.
                                // The product is taken in long, as sizes above about 21 MB
                                // overflow int when multiplied by 100.
                                int percent = (int) ((currentSize * 100L) / totalSize);
                                if (percent > this.lastProgress) {
                                    this.lastProgress = percent;
                                    ((SendCallback) listener).onSendProgress(percent);
                                }
                            } catch (Exception e) {
                                LogUtil.error(HealthServiceProxy.TAG, "uploadFile onProgress fail, callback handling exceptions");
                            }
                        }
                    }

                    @Override
                    public void onFileError(String fileId, int progress, String statusExt) throws RemoteException {
                        // The progress argument is passed on as the result code of the failed
                        // send.
                        if (listener instanceof SendCallback) {
                            try {
                                ((SendCallback) listener).onSendResult(progress);
                            } catch (Exception e) {
                                LogUtil.error(HealthServiceProxy.TAG, "uploadFile onFail fail, callback handling exceptions");
                            }
                        }
                    }
                });
            } catch (IllegalStateException e) {
                throw WearKitException.convertIllegalStateException(e);
            } catch (RemoteException e) {
                LogUtil.error(TAG, "uploadFile exception");
                return 1;
            }
        }
    }

    /**
     * Forwards the device and task ids to the remote checkDevice and returns its result. An empty
     * or null deviceId gives 5 and a remote failure gives 1.
     */
    public int cancelFileRequest(String deviceId, int taskId) {
        if (TextUtils.isEmpty(deviceId)) {
            LogUtil.warn(TAG, "null devId");
            return 5;
        }
        try {
            return deviceManagerExt.checkDevice(deviceId, taskId);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "failed to cancel file request");
            return 1;
        }
    }

    /**
     * Return codes match uploadFile. The received descriptor is first written to destination. A
     * Receiver listener then gets a message of type 2 whose payload is that File, but only if the
     * file is non-empty. Errors are only logged, and the listener is not told.
     */
    public <T> int downloadFile(String deviceId, final File destination, int fileType, FileRequest fileRequest, final T listener) {
        if (deviceManagerExt == null) {
            LogUtil.warn(TAG, "null dev manager service");
            return 6;
        } else if (listener == null) {
            LogUtil.error(TAG, "listener is null");
            return 5;
        } else {
            LogUtil.debug(TAG, "start download file, fileType:" + fileType + "param:" + fileRequest);
            try {
                return deviceManagerExt.sendFileRequest(deviceId, fileType, fileRequest, new IFileRequestCallback.Stub() {
                    private File file;

                    @Override
                    public void onFilesReceived(String[] filePaths) throws RemoteException {
                    }

                    @Override
                    public void onFileStatus(String fileId, int currentSize, int totalSize) throws RemoteException {
                    }

                    {
                        // Captures destination when the callback is created, so every onFileReady
                        // writes to that one file.
                        this.file = destination;
                    }

                    @Override
                    public void onFileReady(String fileId, ParcelFileDescriptor fd) throws RemoteException {
                        FileUtil.writeToFile(fd, this.file);
                        if (listener instanceof Receiver) {
                            try {
                                if (this.file.length() > 0) {
                                    Message.Builder builder = new Message.Builder();
                                    builder.setMessageType(2);
                                    builder.setPayload(this.file);
                                    ((Receiver) listener).onReceiveMessage(builder.build());
                                }
                            } catch (Exception e) {
                                LogUtil.error(HealthServiceProxy.TAG, "downloadFile onCompleted fail, callback handling exceptions");
                            }
                        }
                    }

                    @Override
                    public ParcelFileDescriptor openFile(String filePath) throws RemoteException {
                        return null;
                    }

                    @Override
                    public void onFileError(String fileId, int progress, String statusExt) throws RemoteException {
                        LogUtil.info(HealthServiceProxy.TAG, "downloadFile fail:" + progress);
                    }
                });
            } catch (IllegalStateException e) {
                throw WearKitException.convertIllegalStateException(e);
            } catch (RemoteException e) {
                LogUtil.error(TAG, "downloadFile exception");
                return 1;
            }
        }
    }
}
