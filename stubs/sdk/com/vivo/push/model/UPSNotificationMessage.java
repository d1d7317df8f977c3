/*
 * Stand-in for vivo Push SDK's com.vivo.push.model.UPSNotificationMessage (a notification message; the app only
 * passes it on, and no push server sends one here).
 */
package com.vivo.push.model;

public class UPSNotificationMessage {
}
