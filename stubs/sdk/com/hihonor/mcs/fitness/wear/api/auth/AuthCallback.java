package com.hihonor.mcs.fitness.wear.api.auth;

/**
 * Stands in for Honor Wear Kit's AuthCallback: the user's answer in the Honor Health app's
 * permission dialog.
 */
public interface AuthCallback {
    void onOk(Permission[] permissions);

    void onCancel();
}
