// Stand-in for an internal class of Huawei Wear Engine (no registry here serves Wear Engine): the release callback a
// service proxy registers with the connection (c); it holds the proxy weakly.
package com.huawei.wearengine;

import java.lang.ref.WeakReference;

public class a {
    private final WeakReference<? extends b> proxy;

    public a(WeakReference<? extends b> proxy) {
        this.proxy = proxy;
    }

    void release() {
        b target = proxy.get();
        if (target != null) {
            target.clearBinderProxy();
        }
    }
}
