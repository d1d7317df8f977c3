/*
 * Stand-in for vivo Push SDK's com.vivo.push.IPushActionListener (result of turnOnPush; state 0 = success).
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
