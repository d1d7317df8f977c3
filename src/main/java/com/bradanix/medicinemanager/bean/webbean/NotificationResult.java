/*
 * Pairs two long values, id and localhostId, behind getters and setters; both are zero until set.
 */
package com.bradanix.medicinemanager.bean.webbean;

public class NotificationResult {
    private long id;
    private long localhostId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocalhostId() {
        return localhostId;
    }

    public void setLocalhostId(long localhostId) {
        this.localhostId = localhostId;
    }
}
