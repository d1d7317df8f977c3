// Stand-in for Huawei Wear Engine's error-code table (no registry here serves Wear Engine). The codes and their
// meanings are those the app's HuaweiLiteWatchPresenter lists for a ping result.
package com.huawei.wearengine.common;

public final class WearEngineErrorCode {
    public static final int ERROR_CODE_SUCCESS = 0;
    public static final int ERROR_CODE_INVALID_ARGUMENT = 5;
    public static final int ERROR_CODE_USER_UNAUTHORIZED = 9;
    public static final int ERROR_CODE_INTERNAL_ERROR = 12;
    public static final int ERROR_CODE_DEVICE_NOT_CONNECTED = 16;

    private static final String[] MESSAGES = {"Success", "Generic error", "Health app not installed",
            "Health app not logged in", "No device bound in the Health app", "Invalid argument",
            "Remote binder is null", "User agreement of the Health app not accepted", "Scope check failed",
            "User authorization check failed", "Invalid file", "Too many receivers", "Internal error",
            "Device version not supported", "Health app version too low", "Health app cannot start",
            "Device not connected", "Device uuid invalid", "Interface not supported", "Call timed out",
            "Device is switching mode"};

    private WearEngineErrorCode() {
    }

    public static String getErrorMsgFromCode(int errorCode) {
        return errorCode >= 0 && errorCode < MESSAGES.length ? MESSAGES[errorCode] : "Unknown error " + errorCode;
    }
}
