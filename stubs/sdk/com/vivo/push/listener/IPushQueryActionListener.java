/*
 * Stand-in for vivo Push SDK's com.vivo.push.listener.IPushQueryActionListener (result of getRegId).
 */
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
