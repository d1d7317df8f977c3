package com.hihonor.mcs.fitness.wear.api.monitor;

/**
 * Stands in for Honor Wear Kit's MonitorResponse: the health service's JSON monitor event
 * {"devId","itemType","value"}.
 */
public class MonitorResponse {
    private String devId;

    private int itemType;

    private Object value;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
