package com.bradanix.medicinemanager.bean.webbean;

import lombok.Data;

/**
 * 页面要发送的邮件 {"recipient": ["a@b.c"], "subject": "...", "content": "..."}
 */
@Data
public class EmailBean {
    /**
     * An array, so one mail can go to several recipients.
     */
    String[] recipient;
    String subject;
    String content;
}
