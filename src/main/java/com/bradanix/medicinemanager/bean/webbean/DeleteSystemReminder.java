/*
 * Wraps a list of Long ids, read and replaced through getIds and setIds.
 */
package com.bradanix.medicinemanager.bean.webbean;

import java.util.List;

public class DeleteSystemReminder {
    private List<Long> id;

    public List<Long> getIds() {
        return id;
    }

    public void setIds(List<Long> id) {
        this.id = id;
    }

}
