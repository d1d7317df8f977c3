// Stand-in for an internal class of Huawei Wear Engine (no registry here serves Wear Engine): the connection to the
// Health app's engine service. It hands out the service binders that WearEngineStandIn offers, and on release
// tells the proxies and the connection listener.
package com.huawei.wearengine;

import android.os.IBinder;

import com.huawei.wearengine.client.ServiceConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class c {
    private static final c INSTANCE = new c();
    private final List<a> releaseCallbacks = new CopyOnWriteArrayList<>();
    private volatile ServiceConnectionListener listener;
    private volatile boolean connected;

    private c() {
    }

    public static c e() {
        return INSTANCE;
    }

    public void a(ServiceConnectionListener listener) {
        this.listener = listener;
    }

    public void a(a releaseCallback) {
        releaseCallbacks.add(releaseCallback);
    }

    /**
     * Connects to the engine service if not connected yet.
     */
    public void f() {
        connected = true;
    }

    /**
     * Drops the connection listener.
     */
    public void g() {
        listener = null;
    }

    public IBinder a(int type) {
        return connected ? WearEngineStandIn.service(type) : null;
    }

    void release() {
        if (!connected) {
            return;
        }
        connected = false;
        for (a callback : releaseCallbacks) {
            callback.release();
        }
        ServiceConnectionListener current = listener;
        if (current != null) {
            current.onServiceDisconnect();
        }
    }
}
