package com.hihonor.healthservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Stands in for the Honor Health app's AIDL callback IFileRequestCallback, as the aidl tool
 * generates it: the course of a file transfer between the app and the watch.
 */
public interface IFileRequestCallback extends IInterface {
    void onFileReady(String fileId, ParcelFileDescriptor fd) throws RemoteException;

    ParcelFileDescriptor openFile(String fileId) throws RemoteException;

    void onFilesReceived(String[] fileIds) throws RemoteException;

    void onFileStatus(String fileId, int currentSize, int totalSize) throws RemoteException;

    void onFileError(String fileId, int errorCode, String statusExt) throws RemoteException;

    abstract class Stub extends Binder implements IFileRequestCallback {
        private static final String DESCRIPTOR = "com.hihonor.healthservice.IFileRequestCallback";

        static final int TRANSACTION_onFileReady = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_openFile = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onFilesReceived = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_onFileStatus = IBinder.FIRST_CALL_TRANSACTION + 3;

        static final int TRANSACTION_onFileError = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFileRequestCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IFileRequestCallback) {
                return (IFileRequestCallback) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFileReady:
                    data.enforceInterface(DESCRIPTOR);
                    String readyId = data.readString();
                    onFileReady(readyId, data.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_openFile:
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor fd = openFile(data.readString());
                    reply.writeNoException();
                    if (fd != null) {
                        reply.writeInt(1);
                        fd.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_onFilesReceived:
                    data.enforceInterface(DESCRIPTOR);
                    onFilesReceived(data.createStringArray());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFileStatus:
                    data.enforceInterface(DESCRIPTOR);
                    String statusId = data.readString();
                    int currentSize = data.readInt();
                    onFileStatus(statusId, currentSize, data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFileError:
                    data.enforceInterface(DESCRIPTOR);
                    String errorId = data.readString();
                    int errorCode = data.readInt();
                    onFileError(errorId, errorCode, data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFileRequestCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onFileReady(String fileId, ParcelFileDescriptor fd) throws RemoteException {
                Parcel data = start();
                data.writeString(fileId);
                if (fd != null) {
                    data.writeInt(1);
                    fd.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                call(TRANSACTION_onFileReady, data).recycle();
            }

            @Override
            public ParcelFileDescriptor openFile(String fileId) throws RemoteException {
                Parcel data = start();
                data.writeString(fileId);
                Parcel reply = call(TRANSACTION_openFile, data);
                try {
                    return reply.readInt() != 0 ? ParcelFileDescriptor.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void onFilesReceived(String[] fileIds) throws RemoteException {
                Parcel data = start();
                data.writeStringArray(fileIds);
                call(TRANSACTION_onFilesReceived, data).recycle();
            }

            @Override
            public void onFileStatus(String fileId, int currentSize, int totalSize) throws RemoteException {
                Parcel data = start();
                data.writeString(fileId);
                data.writeInt(currentSize);
                data.writeInt(totalSize);
                call(TRANSACTION_onFileStatus, data).recycle();
            }

            @Override
            public void onFileError(String fileId, int errorCode, String statusExt) throws RemoteException {
                Parcel data = start();
                data.writeString(fileId);
                data.writeInt(errorCode);
                data.writeString(statusExt);
                call(TRANSACTION_onFileError, data).recycle();
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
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
        }
    }
}
