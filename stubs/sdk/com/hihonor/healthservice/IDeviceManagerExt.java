package com.hihonor.healthservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Stands in for the Honor Health app's AIDL interface IDeviceManagerExt (its Wear Kit extension),
 * as the aidl tool generates it: device commands answered at once (getDeviceInfo) or through a
 * callback (postDeviceCmd), and file transfers.
 */
public interface IDeviceManagerExt extends IInterface {
    String getDeviceInfo(String deviceId, int reqId, String data) throws RemoteException;

    int postDeviceCmd(String deviceId, int reqId, String data, IDeviceResponseCallback callback) throws RemoteException;

    int sendFileRequest(String deviceId, int fileType, FileRequest request, IFileRequestCallback callback) throws RemoteException;

    int sendFileRequestList(String deviceId, int fileType, List<FileRequest> requests, String data,
            IFileRequestCallback callback) throws RemoteException;

    int checkDevice(String deviceId, int status) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceManagerExt {
        private static final String DESCRIPTOR = "com.hihonor.healthservice.IDeviceManagerExt";

        static final int TRANSACTION_getDeviceInfo = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_postDeviceCmd = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_sendFileRequest = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_sendFileRequestList = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_checkDevice = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceManagerExt asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDeviceManagerExt) {
                return (IDeviceManagerExt) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_getDeviceInfo || code > TRANSACTION_checkDevice) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String deviceId = data.readString();
            int arg = data.readInt();
            if (code == TRANSACTION_getDeviceInfo) {
                String result = getDeviceInfo(deviceId, arg, data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            int result;
            if (code == TRANSACTION_postDeviceCmd) {
                String cmd = data.readString();
                result = postDeviceCmd(deviceId, arg, cmd, IDeviceResponseCallback.Stub.asInterface(data.readStrongBinder()));
            } else if (code == TRANSACTION_sendFileRequest) {
                FileRequest request = data.readInt() != 0 ? FileRequest.CREATOR.createFromParcel(data) : null;
                result = sendFileRequest(deviceId, arg, request, IFileRequestCallback.Stub.asInterface(data.readStrongBinder()));
            } else if (code == TRANSACTION_sendFileRequestList) {
                List<FileRequest> requests = data.createTypedArrayList(FileRequest.CREATOR);
                String cmd = data.readString();
                result = sendFileRequestList(deviceId, arg, requests, cmd,
                        IFileRequestCallback.Stub.asInterface(data.readStrongBinder()));
            } else {
                result = checkDevice(deviceId, arg);
            }
            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        private static class Proxy implements IDeviceManagerExt {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getDeviceInfo(String deviceId, int reqId, String cmd) throws RemoteException {
                Parcel data = start(deviceId, reqId);
                data.writeString(cmd);
                Parcel reply = call(TRANSACTION_getDeviceInfo, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int postDeviceCmd(String deviceId, int reqId, String cmd, IDeviceResponseCallback callback)
                    throws RemoteException {
                Parcel data = start(deviceId, reqId);
                data.writeString(cmd);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return readInt(call(TRANSACTION_postDeviceCmd, data));
            }

            @Override
            public int sendFileRequest(String deviceId, int fileType, FileRequest request, IFileRequestCallback callback)
                    throws RemoteException {
                Parcel data = start(deviceId, fileType);
                if (request != null) {
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return readInt(call(TRANSACTION_sendFileRequest, data));
            }

            @Override
            public int sendFileRequestList(String deviceId, int fileType, List<FileRequest> requests, String cmd,
                    IFileRequestCallback callback) throws RemoteException {
                Parcel data = start(deviceId, fileType);
                data.writeTypedList(requests);
                data.writeString(cmd);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                return readInt(call(TRANSACTION_sendFileRequestList, data));
            }

            @Override
            public int checkDevice(String deviceId, int status) throws RemoteException {
                return readInt(call(TRANSACTION_checkDevice, start(deviceId, status)));
            }

            private static Parcel start(String deviceId, int arg) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(deviceId);
                data.writeInt(arg);
                return data;
            }

            /** Sends the call and hands back the reply, past its exception header. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static int readInt(Parcel reply) {
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
