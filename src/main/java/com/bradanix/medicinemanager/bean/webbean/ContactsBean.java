package com.bradanix.medicinemanager.bean.webbean;

import lombok.Data;

/**
 * One contact of the contact list, with the letter it is filed under.
 */
@Data
public class ContactsBean {
    String customerName;
    String customerPhone;
    String firstLetter;
    /**
     * Lombok names its accessors isSelect() and setSelect().
     */
    boolean select;
}
