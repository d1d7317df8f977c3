package com.hihonor.mcs.fitness.wear.api.monitor;

/**
 * Stands in for Honor Wear Kit's MonitorListener: told when a monitored watch state changes.
 */
public interface MonitorListener {
    void onChanged(int errorCode, MonitorItem item, MonitorData data);
}
