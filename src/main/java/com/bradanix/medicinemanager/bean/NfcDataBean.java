/*
 * Holds an action string and an id string, with Lombok-generated getters and chainable setters.
 */
package com.bradanix.medicinemanager.bean;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class NfcDataBean {
    String action;
    String id;
}
