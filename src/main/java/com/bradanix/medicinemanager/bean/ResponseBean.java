package com.bradanix.medicinemanager.bean;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Envelope of every backend answer: code is a decimal string ("200" on success), data the payload.
 */
@Data
@Accessors(chain = true)
public class ResponseBean<T> {
    /**
     * A string, so a success check must compare with "200" as text, not as a number.
     */
    String code;
    String msg;
    T data;
}
