/*
 * Groups seven string fields, an int status and a float price; Lombok generates getters and
 * setters that return this for chaining.
 */
package com.bradanix.medicinemanager.bean;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class VipPayBean {

    String id;
    String vipId;
    String sign;
    String nonceStr;
    String timeStamp;
    String prepayId;
    String partnerId;
    int status;
    float price;

}
