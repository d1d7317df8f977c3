package com.bradanix.medicinemanager.bean;

import lombok.Data;

/**
 * The daily title from /remind/queryTitle; its id names the slogan for /remind/queryTitleById.
 */
@Data
public class SloganBean {
    /**
     * A primitive, so an answer without an id leaves it at 0.
     */
    int id;
    String title;
}
