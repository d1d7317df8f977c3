/*
 * Stand-in for vivo Push SDK's com.vivo.push.util.VivoPushException (thrown by PushClient.initialize).
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
