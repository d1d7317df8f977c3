/*
 * Stand-in for Honor Push SDK's com.hihonor.push.sdk.HonorPushCallback (result of an HonorPushClient request).
 */
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
