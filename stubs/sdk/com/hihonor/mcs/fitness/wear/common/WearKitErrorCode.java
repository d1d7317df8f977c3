package com.hihonor.mcs.fitness.wear.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Honor Wear Kit's WearKitErrorCode: the texts of the codes Wear Kit raises itself.
 * Any other code (the health service's own) has no text, so callers map it with ErrorCodeHelper.
 */
public final class WearKitErrorCode {
    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(1, "internal error");
        MESSAGES.put(2, "health service not found");
        MESSAGES.put(5, "invalid argument");
        MESSAGES.put(6, "health service not connected");
        MESSAGES.put(11, "invalid file");
        MESSAGES.put(14, "device does not support this capability");
        MESSAGES.put(15, "health service version too low");
        MESSAGES.put(16, "health service bind failed");
        MESSAGES.put(17, "device not connected");
        MESSAGES.put(20, "health service bind timed out");
        MESSAGES.put(21, "health service bind in progress");
        MESSAGES.put(22, "too many requests in flight");
        MESSAGES.put(403, "invalid response data");
        MESSAGES.put(501, "no response from health service");
    }

    private WearKitErrorCode() {
    }

    public static String getErrorMsgFromCode(int code) {
        String msg = MESSAGES.get(code);
        return msg == null ? "" : msg;
    }
}
