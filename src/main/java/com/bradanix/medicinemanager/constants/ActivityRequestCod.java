/*
 * Five distinct int constants, 90 through 94, each named for a kind of activity request such as
 * image capture or scanning.
 */
package com.bradanix.medicinemanager.constants;

public class ActivityRequestCod {
    public final static int REQUEST_IMAGE_CAPTURE = 90;
    public final static int REQUEST_CHOOSER_RESULT_CODE = 91;
    public final static int REQUEST_PERMISSION_RESULT_CODE = 92;
    public final static int REQUEST_POST_NOTIFICATIONS_RESULT_CODE = 93;
    public final static int REQUEST_SCAN_RESULT_CODE = 94;
}
