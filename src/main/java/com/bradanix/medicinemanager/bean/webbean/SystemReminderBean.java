/*
 * Holds the title and text of one system notification, built through the all-arguments
 * constructor.
 */
package com.bradanix.medicinemanager.bean.webbean;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 到点时发出的系统通知；id 即通知标题（也用作通知渠道）
 */
@Data
@AllArgsConstructor
public class SystemReminderBean {
    String id;
    String description;
}
