package com.hihonor.mcs.fitness.wear.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for Honor Wear Kit's monitor client, only the shared state that the first commit's
 * DeviceSubscriber and HealthServiceBinder read. WearKit hands out no monitor client here (the app
 * uses none), so no item types are registered and deepHealthMonitor stays null.
 */
public class MonitorClientImpl {
    /** Monitor item name to its bit-flag type. */
    public static final Map<String, Integer> itemTypes = new ConcurrentHashMap<>();

    public static volatile MonitorClientImpl deepHealthMonitor;

    public final Map<String, DeviceSubscriber> subscribers = new ConcurrentHashMap<>();

    /** Subscriptions end with the service; they are made again on the next bind. */
    public void onServiceDisconnected() {
        for (DeviceSubscriber subscriber : subscribers.values()) {
            subscriber.subscribed = false;
        }
    }
}
