/*
 * Carries the alarms the page asks to set, each labelled by id, with an hour, a minute and
 * optional repeat days.
 */
package com.bradanix.medicinemanager.bean.webbean;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 页面要设置的系统闹钟 {"alarmData": [{"id": "服药提醒-1", "hour": 8, "minute": 30, "days": [2, 4]}]}
 */
@Data
public class AlarmBean {
    List<AlarmDataDTO> alarmData;

    @Data
    public static class AlarmDataDTO {
        /**
         * 闹钟的标签，删除闹钟时按它查找
         */
        String id;
        /**
         * Hour of day 0–23, as the clock app's EXTRA_HOUR expects.
         */
        int hour;
        int minute;
        /**
         * 重复的星期（Calendar.SUNDAY=1 … SATURDAY=7），为空则只响一次
         */
        ArrayList<Integer> days;
    }
}
