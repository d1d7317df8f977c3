package com.huawei.wearengine.ota;

import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.wearengine.OtaManager;
import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.b;
import com.huawei.wearengine.c;
import com.huawei.wearengine.common.WearEngineErrorCode;
import com.huawei.wearengine.connect.ServiceConnectCallback;
import com.huawei.wearengine.device.Device;

import java.lang.ref.WeakReference;

/**
 * Process-wide OtaManager that OtaClient calls and that forwards each request to a remote
 * OtaManager bound on demand. Every request first calls syncCheckConnStatus, which under mLock
 * fetches and links the binder only while mOtaManager is null, then reads mOtaManager once into a
 * local so a concurrent reset cannot null it mid-call, checks the "is_support_ota" flag again
 * (except in the two connect-callback methods) and makes the remote call. Binder death and
 * clearBinderProxy both reset mOtaManager to null, so the next request binds again.
 * RemoteException is reported as ERROR_CODE_INTERNAL_ERROR and IllegalStateException goes through
 * WearEngineException.convertIllegalStateException.
 */
public class OtaServiceProxy implements OtaManager, b {
    private static final String TAG = "OtaServiceProxy";
    /**
     * The binder request in syncCheckConnStatus is made with this value.
     */
    private static final int OTA_TYPE = 8;
    /**
     * Logged whenever the support flag is false, both while binding and before each request.
     */
    private static final String HEALTH_VERSION_IS_LOW = "syncCheckConnStatusm health version is low";
    private static volatile OtaServiceProxy sInstance;
    /**
     * Guards only the null check and binding, so concurrent first requests bind once; reads of
     * mOtaManager elsewhere are lock-free and rely on the field being volatile.
     */
    private final Object mLock = new Object();
    /**
     * One recipient object is kept so the same instance is linked in syncCheckConnStatus and
     * unlinked in clearBinderProxy or on death, since unlinkToDeath removes the recipient it is
     * given.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // mOtaManager may already have been cleared by clearBinderProxy, so it is read once
            // and checked before unlinking.
            OtaManager otaManager = mOtaManager;
            if (otaManager != null) {
                otaManager.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mOtaManager = null;
            }
        }
    };
    /**
     * Null means not bound; set only inside syncCheckConnStatus and cleared by binder death or
     * clearBinderProxy. Volatile because requests read it outside mLock.
     */
    private volatile OtaManager mOtaManager = null;

    private OtaServiceProxy() {
        // Runs once, because the constructor is private and reached only through getInstance.
        registerReleaseConnectionCallback();
    }

    public static OtaServiceProxy getInstance() {
        // Double-checked locking on the volatile sInstance so concurrent first calls create a
        // single proxy.
        if (sInstance == null) {
            synchronized (OtaServiceProxy.class) {
                if (sInstance == null) {
                    sInstance = new OtaServiceProxy();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers a weakly referenced callback so the binder proxy can be released with the connection.
     */
    private void registerReleaseConnectionCallback() {
        WeakReference<OtaServiceProxy> weakReference = new WeakReference<OtaServiceProxy>(this);
        com.huawei.wearengine.a callback = new com.huawei.wearengine.a(weakReference);
        c.e().a(callback);
    }

    /**
     * Binds the remote OTA manager if it is not bound yet and watches it for binder death.
     */
    private void syncCheckConnStatus() throws RemoteException {
        synchronized (mLock) {
            // When a manager is already stored this returns at once, skipping the support check
            // and the binder request.
            if (mOtaManager == null) {
                // Runs before the support check and the binder request, and only on the unbound
                // path.
                c.e().f();
                boolean isSupport = com.huawei.wearengine.utils.a.a("is_support_ota");
                if (isSupport == false) {
                    com.huawei.wearengine.common.a.a(TAG, HEALTH_VERSION_IS_LOW);
                    // Failing here leaves mOtaManager null, so the next request retries the whole
                    // binding sequence.
                    throw new WearEngineException(14);
                }
                IBinder binder = c.e().a(OTA_TYPE);
                if (binder == null) {
                    com.huawei.wearengine.common.a.c(TAG, "syncCheckConnStatus binder is null.");
                    // A null binder likewise throws, with code 2, and stores nothing.
                    throw new WearEngineException(2);
                }
                // Linked before assignment, so a binder that is already dead makes linkToDeath
                // throw and is never stored; a later death resets mOtaManager.
                binder.linkToDeath(mDeathRecipient, 0);
                mOtaManager = OtaManager.Stub.asInterface(binder);
            }
        }
    }

    @Override
    public IBinder asBinder() {
        // Returns null because this proxy is a local object, not a binder; the remote binder is
        // reached through mOtaManager.asBinder.
        return null;
    }

    @Override
    public void clearBinderProxy() {
        // The death link goes with the proxy, so the old binder's death cannot clear a newer one.
        OtaManager otaManager = mOtaManager;
        if (otaManager != null) {
            otaManager.asBinder().unlinkToDeath(mDeathRecipient, 0);
        }
        // Cleared even when already null, so after this call the next request always rebinds.
        mOtaManager = null;
    }

    @Override
    public void doUpgrade(Device device, String testEnv, UpgradeBinderCallBack callback) {
        try {
            syncCheckConnStatus();
            // Read once and checked because clearBinderProxy or binder death can null the field
            // after syncCheckConnStatus returns, outside the lock.
            OtaManager otaManager = mOtaManager;
            // Code 6 is thrown when the manager was reset between syncCheckConnStatus returning
            // and this read.
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            // The flag is checked on every request, not only while binding, because
            // syncCheckConnStatus skips it once a manager is stored.
            boolean isSupport = com.huawei.wearengine.utils.a.a("is_support_ota");
            if (isSupport == false) {
                com.huawei.wearengine.common.a.a(TAG, HEALTH_VERSION_IS_LOW);
                throw new WearEngineException(14);
            }
            otaManager.doUpgrade(device, testEnv, callback);
        } catch (IllegalStateException ise) {
            // Converted so callers only have to handle WearEngineException from this proxy.
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            // The RemoteException detail is dropped: only the method name is logged and callers
            // see ERROR_CODE_INTERNAL_ERROR. The cached manager is not cleared here, so a dead
            // binder is reset only by the death recipient.
            com.huawei.wearengine.common.a.a(TAG, "doUpgrade RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void getConnectedDevices(DeviceListBinderCallback callback) {
        try {
            syncCheckConnStatus();
            OtaManager otaManager = mOtaManager;
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            boolean isSupport = com.huawei.wearengine.utils.a.a("is_support_ota");
            if (isSupport == false) {
                com.huawei.wearengine.common.a.a(TAG, HEALTH_VERSION_IS_LOW);
                throw new WearEngineException(14);
            }
            // The binder callback is passed through unchanged; OtaClient's wrapper receives the
            // device list from the remote side.
            otaManager.getConnectedDevices(callback);
        } catch (IllegalStateException ise) {
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            com.huawei.wearengine.common.a.a(TAG, "getConnectedDevices RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void getDeviceNewVersion(Device device, CheckBinderCallback callback) {
        try {
            syncCheckConnStatus();
            OtaManager otaManager = mOtaManager;
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            boolean isSupport = com.huawei.wearengine.utils.a.a("is_support_ota");
            if (isSupport == false) {
                com.huawei.wearengine.common.a.a(TAG, HEALTH_VERSION_IS_LOW);
                throw new WearEngineException(14);
            }
            // The check callback is passed through unchanged; the version info arrives on it from
            // the remote side.
            otaManager.getDeviceNewVersion(device, callback);
        } catch (IllegalStateException ise) {
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            com.huawei.wearengine.common.a.a(TAG, "getDeviceNewVersion RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void getUpgradeStatus(Device device, UpgradeStatusBinderCallBack callback) {
        try {
            syncCheckConnStatus();
            OtaManager otaManager = mOtaManager;
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            boolean isSupport = com.huawei.wearengine.utils.a.a("is_support_ota");
            if (isSupport == false) {
                com.huawei.wearengine.common.a.a(TAG, HEALTH_VERSION_IS_LOW);
                throw new WearEngineException(14);
            }
            // Same sequence as the other requests; the status reply comes back on the passed
            // binder callback.
            otaManager.getUpgradeStatus(device, callback);
        } catch (IllegalStateException ise) {
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            com.huawei.wearengine.common.a.a(TAG, "getUpgradeStatus RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    /**
     * Unlike the other requests this skips the support flag check and returns the remote error
     * code instead of throwing on it; OtaClient turns a non-success code into a failed Task.
     */
    @Override
    public int registerOtaServiceConnectCallback(ServiceConnectCallback callback) {
        try {
            syncCheckConnStatus();
            OtaManager otaManager = mOtaManager;
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            return otaManager.registerOtaServiceConnectCallback(callback);
        } catch (IllegalStateException ise) {
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            com.huawei.wearengine.common.a.a(TAG, "registerConnectCallback RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void registerUpgradeListener(Device device, UpgradeStatusBinderCallBack callback) {
        try {
            syncCheckConnStatus();
            OtaManager otaManager = mOtaManager;
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            boolean isSupport = com.huawei.wearengine.utils.a.a("is_support_ota");
            if (isSupport == false) {
                com.huawei.wearengine.common.a.a(TAG, HEALTH_VERSION_IS_LOW);
                throw new WearEngineException(14);
            }
            // Only the device and the binder callback are passed; unRegisterUpgradeListener later
            // passes the device alone.
            otaManager.registerUpgradeListener(device, callback);
        } catch (IllegalStateException ise) {
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            com.huawei.wearengine.common.a.a(TAG, "registerUpgradeListener RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    @Override
    public void unRegisterUpgradeListener(Device device) {
        try {
            syncCheckConnStatus();
            OtaManager otaManager = mOtaManager;
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            boolean isSupport = com.huawei.wearengine.utils.a.a("is_support_ota");
            if (isSupport == false) {
                com.huawei.wearengine.common.a.a(TAG, HEALTH_VERSION_IS_LOW);
                throw new WearEngineException(14);
            }
            otaManager.unRegisterUpgradeListener(device);
        } catch (IllegalStateException ise) {
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            com.huawei.wearengine.common.a.a(TAG, "unRegisterUpgradeListener RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }

    /**
     * Same pattern as registration: no support check and the remote code is returned as is, so
     * unregistering still needs a successful bind first.
     */
    @Override
    public int unregisterOtaServiceConnectCallback(ServiceConnectCallback callback) {
        try {
            syncCheckConnStatus();
            OtaManager otaManager = mOtaManager;
            if (otaManager == null) {
                throw new WearEngineException(6);
            }
            return otaManager.unregisterOtaServiceConnectCallback(callback);
        } catch (IllegalStateException ise) {
            throw WearEngineException.convertIllegalStateException(ise);
        } catch (RemoteException e) {
            com.huawei.wearengine.common.a.a(TAG, "unregisterConnectCallback RemoteException");
            throw new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }
}
