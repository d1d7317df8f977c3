package com.bradanix.medicinemanager.bean;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Device and app description sent as JSON in the "Model" header of every backend request.
 * type is 1 for Android; cardName names the widget that made the request ("" for the app).
 */
@Data
@Accessors(chain = true)
public class DevicesInfoBean {
    /**
     * With chain = true every setter returns this, so a bean can be filled in one chained
     * expression.
     */
    String manufacture;
    String brand;
    String marketName;
    String model;
    String sysVersion;
    String manufactureVersion;
    String appVersion;
    int type;
    String cardName;
}
