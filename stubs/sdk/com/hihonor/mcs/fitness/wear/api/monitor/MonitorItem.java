package com.hihonor.mcs.fitness.wear.api.monitor;

/**
 * Stands in for Honor Wear Kit's MonitorItem: the name of a watch state that can be monitored.
 */
public class MonitorItem {
    private final String name;

    public MonitorItem(String name) {
        this.name = name;
    }
}
