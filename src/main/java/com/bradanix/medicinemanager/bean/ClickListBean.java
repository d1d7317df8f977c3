package com.bradanix.medicinemanager.bean;

import lombok.Data;

/**
 * One clock-in of a reminder (an element of {@link ReminderDataBean#getClockList()}):
 * the planned take time it clocks ("HH:mm"), its day ("yyyy-MM-dd") and when it was made
 * ("yyyy-MM-dd HH:mm:ss").
 */
@Data
public class ClickListBean {
    /**
     * All three are kept as strings; nothing here parses or checks their formats.
     */
    String clockTime;
    String clockDate;
    String createTime;
}
