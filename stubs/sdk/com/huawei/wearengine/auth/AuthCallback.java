// Stand-in for Huawei Wear Engine's AuthCallback (no registry here serves Wear Engine): the user's answer to a
// permission request.
package com.huawei.wearengine.auth;

public interface AuthCallback {
    void onOk(Permission[] permissions);

    void onCancel();
}
