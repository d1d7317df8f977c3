/*
 * Carries the calendar events the page asks to add, each with its start and end split into date
 * and time parts, plus repeat and alert settings.
 */
package com.bradanix.medicinemanager.bean.webbean;

import java.util.List;

import lombok.Data;

/**
 * 页面要写入系统日历的事件 {"calendarData": [...]}；月份从1开始
 */
@Data
public class AddCalendarBean {
    List<CalendarDataDTO> calendarData;

    @Data
    public static class CalendarDataDTO {
        /**
         * The page's own event id, paired with the system calendar's id in AddCalendarResult.
         */
        String id;
        String title;
        String description;
        int startYear;
        /**
         * Counts from 1, one more than java.util.Calendar.MONTH, so 3 means March.
         */
        int startMonth;
        int startDate;
        int startHourOfDay;
        int startMinute;
        int endYear;
        int endMonth;
        int endDate;
        int endHourOfDay;
        int endMinute;
        /**
         * 重复规则（RFC 5545），为空则不重复
         */
        String rrule;
        /**
         * 提前多少分钟提醒
         */
        int remindersMinutes;
    }
}
