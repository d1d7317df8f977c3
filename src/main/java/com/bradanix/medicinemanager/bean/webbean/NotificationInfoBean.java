/*
 * Carries the local reminders the page asks to schedule, each with its date and time split into
 * fields, a title and a description.
 */
package com.bradanix.medicinemanager.bean.webbean;

import java.util.List;

import lombok.Data;

/**
 * 页面要添加的本地提醒 {"localhostData": [...]}；月份从1开始
 */
@Data
public class NotificationInfoBean {
    List<LocalhostDataDTO> localhostData;

    @Data
    public static class LocalhostDataDTO {
        /**
         * 页面的提醒id
         */
        long id;
        /**
         * 本地保存的id，即提醒时间的毫秒数
         */
        long localhostId;
        int year;
        /**
         * Counts from 1, one more than java.util.Calendar.MONTH.
         */
        int month;
        int date;
        int hour;
        int minute;
        String title;
        String description;
    }
}
