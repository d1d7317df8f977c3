package com.hihonor.mcs.fitness.wear.api.monitor;

/**
 * Stands in for Honor Wear Kit's MonitorData: one monitored value as the watch reported it.
 */
public class MonitorData {
    private final boolean boolValue;

    private final Object value;

    private final String text;

    private final Object extra;

    public MonitorData(boolean boolValue, Object value, String text, Object extra) {
        this.boolValue = boolValue;
        this.value = value;
        this.text = text;
        this.extra = extra;
    }
}
