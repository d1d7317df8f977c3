/*
 * Declares no fields or methods, so its instances carry no data beyond what Object provides.
 */
package com.bradanix.medicinemanager.bean;

public class WidgetMedicateBean {
}
