/*
 * Holds an id, name, description, type, int duration and float price, with Lombok-generated
 * chainable accessors.
 */
package com.bradanix.medicinemanager.bean;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class VipGoodBean {
    String id;
    String name;
    String description;
    String type;
    int duration;
    float price;
}
