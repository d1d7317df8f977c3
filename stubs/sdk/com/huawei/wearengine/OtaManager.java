// Stand-in for Huawei Wear Engine's OTA service interface (no registry here serves Wear Engine): the Health app's
// watch-update service, reached through the binder of service type 8.
package com.huawei.wearengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.wearengine.connect.ServiceConnectCallback;
import com.huawei.wearengine.device.Device;
import com.huawei.wearengine.ota.CheckBinderCallback;
import com.huawei.wearengine.ota.DeviceListBinderCallback;
import com.huawei.wearengine.ota.UpgradeBinderCallBack;
import com.huawei.wearengine.ota.UpgradeStatusBinderCallBack;

public interface OtaManager extends IInterface {
    void doUpgrade(Device device, String testEnv, UpgradeBinderCallBack callback) throws RemoteException;

    void getConnectedDevices(DeviceListBinderCallback callback) throws RemoteException;

    void getDeviceNewVersion(Device device, CheckBinderCallback callback) throws RemoteException;

    void getUpgradeStatus(Device device, UpgradeStatusBinderCallBack callback) throws RemoteException;

    int registerOtaServiceConnectCallback(ServiceConnectCallback callback) throws RemoteException;

    void registerUpgradeListener(Device device, UpgradeStatusBinderCallBack callback) throws RemoteException;

    void unRegisterUpgradeListener(Device device) throws RemoteException;

    int unregisterOtaServiceConnectCallback(ServiceConnectCallback callback) throws RemoteException;

    /**
     * Base of a service in this process; asInterface finds it behind its binder.
     */
    abstract class Stub extends Binder implements OtaManager {
        private static final String DESCRIPTOR = "com.huawei.wearengine.OtaManager";

        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OtaManager asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so this gives null in this
            // stub, unlike an AIDL-generated Stub, which wraps such a binder in a proxy that makes
            // the remote calls.
            return local instanceof OtaManager ? (OtaManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
