package com.bradanix.medicinemanager.bean;

import lombok.Data;

/**
 * 页面要保存到相册的图片 {"base64": "...", "fileName": "xx.jpg"}
 */
@Data
public class SaveImageBean {
    /**
     * Image bytes as base64 text, which must be decoded before saving.
     */
    String base64;
    String fileName;
}
