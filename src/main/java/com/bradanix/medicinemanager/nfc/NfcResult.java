/*
 * Plain result holder. success sets code 0 and error sets code -1, each with a message, and
 * NfcManager fills content, data, tagId and techList afterwards.
 */
package com.bradanix.medicinemanager.nfc;

import java.util.List;

public class NfcResult {
    public int code;
    public String msg;
    public String content;
    public String data;
    public String tagId;
    /**
     * Simple class names of the tag's technologies, or null when no tag was available.
     */
    public List<String> techList;

    public static NfcResult success(String msg) {
        NfcResult result = new NfcResult();
        result.code = 0;
        result.msg = msg;
        return result;
    }

    public static NfcResult error(String msg) {
        NfcResult result = new NfcResult();
        result.code = -1;
        result.msg = msg;
        return result;
    }
}
