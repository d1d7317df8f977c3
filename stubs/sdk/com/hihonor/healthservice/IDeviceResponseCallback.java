package com.hihonor.healthservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stands in for the Honor Health app's oneway AIDL callback IDeviceResponseCallback, as the aidl
 * tool generates it: the service's answer to a posted device command, or a later event for it.
 */
public interface IDeviceResponseCallback extends IInterface {
    void onSuccess(String deviceId, int reqId, String response) throws RemoteException;

    void onFailure(String deviceId, int reqId, int errorCode) throws RemoteException;

    void onTimeout(String deviceId, int reqId, int errorCode) throws RemoteException;

    abstract class Stub extends Binder implements IDeviceResponseCallback {
        private static final String DESCRIPTOR = "com.hihonor.healthservice.IDeviceResponseCallback";

        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onTimeout = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceResponseCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDeviceResponseCallback) {
                return (IDeviceResponseCallback) iin;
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
            if (code >= TRANSACTION_onSuccess && code <= TRANSACTION_onTimeout) {
                data.enforceInterface(DESCRIPTOR);
                String deviceId = data.readString();
                int reqId = data.readInt();
                if (code == TRANSACTION_onSuccess) {
                    onSuccess(deviceId, reqId, data.readString());
                } else if (code == TRANSACTION_onFailure) {
                    onFailure(deviceId, reqId, data.readInt());
                } else {
                    onTimeout(deviceId, reqId, data.readInt());
                }
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDeviceResponseCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(String deviceId, int reqId, String response) throws RemoteException {
                Parcel data = start(deviceId, reqId);
                data.writeString(response);
                send(TRANSACTION_onSuccess, data);
            }

            @Override
            public void onFailure(String deviceId, int reqId, int errorCode) throws RemoteException {
                Parcel data = start(deviceId, reqId);
                data.writeInt(errorCode);
                send(TRANSACTION_onFailure, data);
            }

            @Override
            public void onTimeout(String deviceId, int reqId, int errorCode) throws RemoteException {
                Parcel data = start(deviceId, reqId);
                data.writeInt(errorCode);
                send(TRANSACTION_onTimeout, data);
            }

            private static Parcel start(String deviceId, int reqId) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(deviceId);
                data.writeInt(reqId);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
