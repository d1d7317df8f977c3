package com.bradanix.medicinemanager.bean;

import lombok.Data;

/**
 * The day's health quote from /remind/queryTitleById: the original text and its notes.
 */
@Data
public class AllusionBean {
    /**
     * Both fields are plain text kept as received; nothing here checks or trims them.
     */
    private String originalText;
    private String notes;
}
