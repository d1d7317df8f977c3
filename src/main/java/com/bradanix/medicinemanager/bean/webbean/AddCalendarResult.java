/*
 * Pairs one page event id with the id the system calendar gave it.
 */
package com.bradanix.medicinemanager.bean.webbean;

import lombok.Data;

/**
 * 页面的事件id与系统日历事件id的对应
 */
@Data
public class AddCalendarResult {
    long calendarId;
    String id;
}
