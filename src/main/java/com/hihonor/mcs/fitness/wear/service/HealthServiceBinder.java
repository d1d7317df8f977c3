/*
 * Keeps one process-wide connection to the health app's bound service and hands the service to
 * HealthServiceProxy. bindWearService finds the service by intent action, binds to one fixed
 * package, and then blocks on waitLock for up to 5 seconds. It waits until handleServiceConnected
 * has linked a death recipient, read the API level, sent an initial command, set connected and
 * notified waiters. The binding flag, guarded by stateLock, keeps bind and unbind calls from
 * overlapping. handleServiceDisconnected clears the proxy, wakes any waiter and tells the
 * listener. ServiceConnection callbacks arrive on the main thread, so bindWearService must be
 * called off it or its wait cannot be ended by a connection.
 */
package com.hihonor.mcs.fitness.wear.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.healthservice.IHealthService;
import com.hihonor.mcs.fitness.wear.api.connect.ServiceConnectionListener;
import com.hihonor.mcs.fitness.wear.monitor.MonitorClientImpl;
import com.hihonor.mcs.fitness.wear.utils.JsonUtil;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;
import com.hihonor.mcs.fitness.wear.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class HealthServiceBinder {
    private static final String TAG = HealthServiceBinder.class.getSimpleName();

    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads.
     */
    public static volatile HealthServiceBinder instance = null;

    /**
     * Set true only under waitLock in handleServiceConnected. bindWearService reads it after
     * waiting to decide success, and unbindWearService only tears down when it is true.
     */
    public boolean connected;

    public final Object waitLock = new Object();

    /**
     * Stays -1 until a connection reads a numeric API level, and also when the reply is empty,
     * non-numeric or the request throws.
     */
    public int apiLevel = -1;

    public final Object stateLock = new Object();

    /**
     * True while a bind or unbind is in progress. A second bind throws, and an unbind in that
     * window returns without doing anything. Connection, disconnection and each bind failure path
     * clear it.
     */
    public boolean binding = false;

    public Context context;

    public ServiceConnectionListener connectionListener;

    public IHealthService healthService;

    /**
     * Runs when the remote process dies: it unlinks itself and drops healthService, so the early
     * return in bindWearService no longer applies and the next call binds again.
     */
    public IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
            LogUtil.info(TAG, "binderDied enter");
            if (healthService != null) {
                try {
                    healthService.asBinder().unlinkToDeath(deathRecipient, 0);
                } catch (IllegalArgumentException | NoSuchElementException e) {
                    LogUtil.error(TAG, "unlinkToDeath exception");
                } catch (Exception e) {
                    LogUtil.error(TAG, "unlinkToDeath exception in all");
                }
                healthService = null;
            }
        }
    };

    public HealthServiceProxy healthServiceProxy;

    /**
     * A single instance is kept so that unbindService receives the same connection object that
     * bindService registered.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.info(TAG, "onServiceConnected");
            try {
                healthService = IHealthService.Stub.asInterface(iBinder);
                // False means the extension interface could not be obtained. The connection is
                // then treated as unusable: state is cleared as on a disconnect, which wakes a
                // waiting bind that then fails, and the binding is dropped.
                if (healthServiceProxy.setHealthService(healthService)) {
                    handleServiceConnected();
                    return;
                }
                healthService = null;
                onServiceDisconnected(componentName);
                if (HealthServiceBinder.this.context != null) {
                    HealthServiceBinder.this.context.unbindService(this);
                }
            } catch (Exception e) {
                LogUtil.error(TAG, "onServiceConnected Exception all");
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.info(TAG, "onServiceDisconnected");
            try {
                handleServiceDisconnected();
            } catch (Exception e) {
                LogUtil.error(TAG, "onServiceDisconnected Exception all");
            }
        }
    };

    public HealthServiceBinder() {
    }

    public static HealthServiceBinder getInstance() {
        if (instance == null) {
            synchronized (HealthServiceBinder.class) {
                if (instance == null) {
                    instance = new HealthServiceBinder();
                }
            }
        }
        return instance;
    }

    public void unregisterConnectionListener() {
        LogUtil.info(TAG, "unregisterServiceConnection");
        this.connectionListener = null;
    }

    /**
     * Returns normally once connected, when a service is already held, or when the health package
     * is not among the resolved services, which is only logged. Every other failure throws
     * WearKitException and resets binding.
     */
    public void bindWearService(Context context) {
        if (healthService != null) {
            LogUtil.info(TAG, "service already bind");
            return;
        }
        // The check and the set happen in one lock, so of two concurrent callers exactly one
        // proceeds and the other throws.
        synchronized (this.stateLock) {
            if (!this.binding) {
                this.binding = true;
            } else {
                throw new WearKitException(21);
            }
        }
        this.context = context;
        healthServiceProxy = HealthServiceProxy.getInstance(context);
        Intent intent = new Intent("com.hihonor.healthservice.action.MAIN");
        PackageManager packageManager = context.getPackageManager();
        List<String> targetList = new ArrayList<>();
        // With no package manager, targetList stays empty and the call ends in the not-installed
        // branch below.
        if (packageManager != null) {
            List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, 0);
            if (queryIntentServices != null && !queryIntentServices.isEmpty()) {
                for (ResolveInfo info : queryIntentServices) {
                    targetList.add(info.serviceInfo.packageName);
                }
            } else {
                binding = false;
                throw new WearKitException(2);
            }
        }
        // Only this package is bound, even if other packages also answer the action.
        if (!targetList.isEmpty() && targetList.contains("com.hihonor.health")) {
            intent.setPackage("com.hihonor.health");
            // waitLock is held from bindService until the wait. handleServiceConnected sets
            // connected under the same lock, so its notify cannot fall between the check and the
            // wait, and wait releases the lock meanwhile.
            synchronized (waitLock) {
                if (healthService != null) {
                    binding = false;
                    return;
                }
                // Clears a true left from an earlier connection, so it cannot make this bind look
                // finished.
                connected = false;
                if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                    binding = false;
                    throw new WearKitException(16);
                }
                if (!connected) {
                    try {
                        LogUtil.info(TAG, "bindWearService begin wait");
                        waitLock.wait(5000);
                        // Still false after the wait means a timeout, a spurious wakeup with no
                        // connection, or a connection that was refused or lost. All throw code 20,
                        // and the binding made by bindService is released.
                        if (!connected) {
                            binding = false;
                            releaseBinding(context);
                            throw new WearKitException(20);
                        }
                    } catch (WearKitException e) {
                        // Rethrown as is, so the timeout code is not turned into the generic code
                        // by the catch-all below.
                        throw e;
                    } catch (IllegalStateException e) {
                        binding = false;
                        throw WearKitException.convertIllegalStateException(e);
                    } catch (InterruptedException e) {
                        binding = false;
                        releaseBinding(context);
                        throw new WearKitException(16);
                    } catch (Exception e) {
                        binding = false;
                        throw new WearKitException(1);
                    }
                }
            }
            return;
        }
        LogUtil.warn(TAG, "health app uninstall");
        binding = false;
    }

    /**
     * Skips silently if a bind or unbind is in progress. Connection state is cleared before any
     * unbind error is thrown, so the object is reusable either way.
     */
    public void unbindWearService(Context context) {
        synchronized (this.stateLock) {
            if (this.binding) {
                return;
            }
            this.binding = true;
        }
        boolean unbindError = false;
        if (this.connected) {
            unlinkDeathRecipient();
            if (context != null) {
                try {
                    if (serviceConnection != null) {
                        context.unbindService(serviceConnection);
                    }
                } catch (Exception e) {
                    unbindError = true;
                    LogUtil.error(TAG, "unbindWearService unbindService error");
                }
            }
            if (healthServiceProxy == null) {
                LogUtil.warn(TAG, "clearHealthServerProxy mHealthServiceProxy is null");
            } else {
                healthServiceProxy.setHealthService(null);
            }
            healthService = null;
            if (connectionListener != null) {
                try {
                    connectionListener.onServiceDisconnect();
                } catch (Exception e) {
                    LogUtil.error(TAG, "unbindWearService error");
                }
            }
        }
        // Cleared on every path, including an unbind error, so a later bindWearService is not
        // blocked.
        this.binding = false;
        this.connected = false;
        if (unbindError) {
            throw new WearKitException(1);
        }
    }

    /**
     * Releases the binding of a bind that failed after bindService. The connection may already
     * have released it itself, so an unbind error is only logged.
     */
    private void releaseBinding(Context context) {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {
            LogUtil.error(TAG, "bindWearService unbindService error");
        }
    }

    public final void unlinkDeathRecipient() {
        // Reads the field once, so a concurrent clear between the null check and the call cannot
        // cause a null dereference.
        IHealthService service = this.healthService;
        if (service != null) {
            try {
                service.asBinder().unlinkToDeath(this.deathRecipient, 0);
            } catch (IllegalArgumentException | NoSuchElementException e) {
                LogUtil.error(TAG, "binderUnlinkToDeath exception");
            } catch (Exception e) {
                LogUtil.error(TAG, "binderUnlinkToDeath exception in all");
            }
        }
    }

    /**
     * Steps run in order: link death, clear binding, then query the API level with request id
     * buildReqId(1003, 1) = 1003 * 256 + 1 = 256769. Under waitLock it sets connected, sends
     * request 256257 from (1001, 1), and notifies, so a waiting bind returns only after that
     * command has been tried. The listener is called outside the lock.
     */
    private void handleServiceConnected() {
        try {
            healthService.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            LogUtil.error(TAG, "binderLinkToDeath exception");
        } catch (Exception e) {
            LogUtil.error(TAG, "binderLinkToDeath exception in all");
        }
        binding = false;
        try {
            String reply = healthServiceProxy.sendDeviceCmd(null, healthServiceProxy.buildReqId(1003, 1), null);
            int serviceApiLevel = -1;
            if (!StringUtil.isNullOrEmpty(reply)) {
                Response response = JsonUtil.fromJson(reply, Response.class);
                if (!(response == null || response.getData() == null)) {
                    try {
                        // The reply's data is parsed as an int; for example "3" gives 3, while
                        // "abc" is logged and leaves -1.
                        serviceApiLevel = Integer.parseInt(response.getData().toString());
                    } catch (NumberFormatException e) {
                        LogUtil.error(TAG, "getApiLevelFromService number format exception");
                    }
                }
            }
            this.apiLevel = serviceApiLevel;
        } catch (Exception e) {
            LogUtil.error(TAG, "initApiLevel Exception");
        }
        synchronized (this.waitLock) {
            this.connected = true;
            try {
                healthServiceProxy.sendDeviceCmd(null, healthServiceProxy.buildReqId(1001, 1), null);
            } catch (Exception e) {
                LogUtil.error(TAG, "initAppAuthInfo Exception");
            }
            LogUtil.info(TAG, "onServiceConnected, notifyAll");
            this.waitLock.notifyAll();
        }
        if (connectionListener != null) {
            try {
                connectionListener.onServiceConnect();
            } catch (Exception e) {
                LogUtil.error(TAG, "onServiceConnected error");
            }
        }
    }

    /**
     * Tells the monitor first, then detaches the service everywhere, so later proxy calls fail
     * fast with code 6 until a new connection arrives.
     */
    private void handleServiceDisconnected() {
        if (MonitorClientImpl.deepHealthMonitor != null) {
            MonitorClientImpl.deepHealthMonitor.onServiceDisconnected();
        }
        unlinkDeathRecipient();
        if (healthServiceProxy == null) {
            LogUtil.warn(TAG, "clearHealthServerProxy mHealthServiceProxy is null");
        } else {
            healthServiceProxy.setHealthService(null);
        }
        healthService = null;
        binding = false;
        synchronized (this.waitLock) {
            // Also releases a bindWearService call that is still waiting, which then fails because
            // connected is left as it is: false during a bind, true after a connection, so that
            // unbindWearService still releases a binding that Android keeps.
            LogUtil.info(TAG, "onServiceDisconnected, notifyAll");
            waitLock.notifyAll();
        }
        if (connectionListener != null) {
            try {
                connectionListener.onServiceDisconnect();
            } catch (Exception e) {
                LogUtil.error(TAG, "onServiceDisconnected error");
            }
        }
    }
}
