package com.bradanix.medicinemanager.bean;

import java.util.List;

import lombok.Data;

/**
 * Medicine details from /medicine/findById; the watch presenters read its stock-change records.
 */
@Data
public class RemainingDetailBean {
    List<MedicineCountList> medicineCountList;

    /**
     * One stock-change record: remark names the change ("吃药打卡", "吃药取消打卡", ...), longTime
     * orders the records and createTime is shown as the reminder's update time.
     */
    @Data
    public static class MedicineCountList {
        String remark;
        /**
         * A boxed Long, so it is null when a record has no time; unboxing it for sorting would
         * then throw.
         */
        Long longTime;
        String createTime;
    }
}
