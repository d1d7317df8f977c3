/*
 * Stand-in for vivo Push SDK's com.vivo.push.model.UnvarnishedMessage (a pass-through message; the app only
 * passes it on, and no push server sends one here).
 */
package com.vivo.push.model;

public class UnvarnishedMessage {
}
