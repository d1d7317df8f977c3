package com.bradanix.medicinemanager.bean;

import lombok.Data;

/**
 * One dose time of a reminder as the watch shows it. The watch presenters read the fields directly
 * and through the Lombok accessors (isClock() / setClock() for the isClock flag).
 */
@Data
public class WatchReminderDataBean {
    public int id;
    public int index;
    /**
     * Because the field is named isClock, Lombok generates isClock() and setClock(); renaming the
     * field changes both accessors.
     */
    public boolean isClock;
    public String medicineName;
    public String nickName;
    public String unit;
    public String updateTime;
    public String time;
    public String dose;
    public String isOneself;
    /**
     * The time of day in milliseconds, the sort key of the list sent to the watch.
     */
    public long longTime;
    /**
     * Marks the last entry of a list.
     */
    public boolean end;
}
