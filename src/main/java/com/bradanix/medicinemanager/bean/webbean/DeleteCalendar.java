/*
 * Lists the system calendar event ids the page wants removed.
 */
package com.bradanix.medicinemanager.bean.webbean;

import java.util.List;

import lombok.Data;

/**
 * 要删除的系统日历事件id {"calendarIds": [..]}
 */
@Data
public class DeleteCalendar {
    List<Long> calendarIds;
}
