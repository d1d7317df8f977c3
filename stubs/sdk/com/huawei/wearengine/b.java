// Stand-in for an internal interface of Huawei Wear Engine (no registry here serves Wear Engine): a service proxy
// that drops its binder when the connection to the Health app is released.
package com.huawei.wearengine;

public interface b {
    void clearBinderProxy();
}
