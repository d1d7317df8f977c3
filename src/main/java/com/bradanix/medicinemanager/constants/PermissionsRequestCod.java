/*
 * Eight int constants, 100 through 107, named for permission requests; their range does not
 * overlap the 90 to 94 codes in ActivityRequestCod.
 */
package com.bradanix.medicinemanager.constants;

public class PermissionsRequestCod {
    public final static int READ_CONTACTS_COD = 100;
    public final static int WRITE_CONTACTS_COD = 101;
    public final static int CALL_PHONE_COD = 102;
    public final static int READ_CALENDAR_COD = 103;
    public final static int WRITE_CALENDAR_COD = 104;
    public final static int CAMERA_COD = 105;
    public final static int LOCATION = 106;
    public final static int BACKGROUND_LOCATION = 107;
}
