/*
 * Client entry point for the connection to the watch health service. Every method returns a Task
 * whose work runs through Tasks.callInBackground. All of them act on the process-wide
 * HealthServiceBinder, so the binder's level and registered listener are shared with every other
 * caller of that singleton. The service-facing calls first run ensureServiceConnected. Listener
 * registration also checks the "connect_base" level and fails with code 15 when the service is too
 * old.
 */
package com.hihonor.mcs.fitness.wear.connect;

import android.content.Context;

import com.hihonor.mcs.fitness.wear.BaseClient;
import com.hihonor.mcs.fitness.wear.api.connect.ServiceConnectionListener;
import com.hihonor.mcs.fitness.wear.api.connect.WearKitClient;
import com.hihonor.mcs.fitness.wear.service.HealthServiceBinder;
import com.hihonor.mcs.fitness.wear.service.WearKitException;
import com.hihonor.mcs.fitness.wear.task.Task;
import com.hihonor.mcs.fitness.wear.task.Tasks;
import com.hihonor.mcs.fitness.wear.utils.LogUtil;

import java.util.concurrent.Callable;

public class WearKitClientImpl extends BaseClient implements WearKitClient {
    private static final String TAG = "WearKitClientImpl";

    public static volatile WearKitClientImpl instance;

    /*
     * 与手表健康服务连接状态回调监听器对象
     */
    public ServiceConnectionListener connectionListener;

    /**
     * The listener is only stored here; it reaches the binder when
     * registerServiceConnectionListener runs.
     */
    public WearKitClientImpl(Context context, ServiceConnectionListener connectionListener) {
        super(context);
        this.connectionListener = connectionListener;
    }

    /**
     * getClientApiLevel
     *
     * @return 端侧SDK的API等级.
     */
    @Override public Task<Integer> getClientApiLevel() {
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Reads the local SDK level only, so no service connection is made before
                // returning it.
                return apiLevelManager.apiLevel;
            }
        });
    }

    /**
     * getServiceApiLevel
     *
     * @return 服务版本号
     */
    @Override
    public Task<Integer> getServiceApiLevel() {
        return Tasks.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Connects first so the level is read from the binder after the service is bound.
                ensureServiceConnected();
                return HealthServiceBinder.getInstance().apiLevel;
            }
        });
    }

    /**
     * registerServiceConnectionListener
     *
     * @return 服务连接注册结果
     */
    @Override public Task<Void> registerServiceConnectionListener() {
        return Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // The listener is handed to the binder before connecting, so it is already in
                // place while ensureServiceConnected runs; if the level check then fails it stays
                // installed even though the task fails.
                HealthServiceBinder.getInstance().connectionListener = connectionListener;
                ensureServiceConnected();
                if (!apiLevelManager.isSupported("connect_base")) {
                    LogUtil.error(TAG, "registerServiceConnectionListener failed as health version is low");
                    throw new WearKitException(15);
                }
                return null;
            }
        });
    }


    /**
     * 释放与WearKit服务连接.
     *
     */
    @Override
    public Task<Void> releaseConnection() {
        return Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Unbinds the shared binder with this client's context; no connection or level
                // check is made first.
                HealthServiceBinder.getInstance().unbindWearService(context);
                return null;
            }
        });
    }

    /**
     * unregisterServiceConnectionListener
     *
     * @return 服务连接端注册结果
     */

    @Override
    public Task<Void> unregisterServiceConnectionListener() {
        return Tasks.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // No connection or level check precedes this call; only the shared binder is asked
                // to drop its listener.
                HealthServiceBinder.getInstance().unregisterConnectionListener();
                return null;
            }
        });
    }
}
