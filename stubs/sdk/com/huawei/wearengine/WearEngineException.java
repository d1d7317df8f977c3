// Stand-in for Huawei Wear Engine's WearEngineException (no registry here serves Wear Engine): an error of the
// engine carrying its error code (the codes of common.WearEngineErrorCode).
package com.huawei.wearengine;

import com.huawei.wearengine.common.WearEngineErrorCode;

public class WearEngineException extends RuntimeException {
    private final int errorCode;

    public WearEngineException(int errorCode) {
        super(WearEngineErrorCode.getErrorMsgFromCode(errorCode));
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * An IllegalStateException whose message is an error code keeps that code; any other becomes the
     * internal error (12).
     */
    public static WearEngineException convertIllegalStateException(IllegalStateException e) {
        try {
            return new WearEngineException(Integer.parseInt(String.valueOf(e.getMessage()).trim()));
        } catch (NumberFormatException notACode) {
            return new WearEngineException(WearEngineErrorCode.ERROR_CODE_INTERNAL_ERROR);
        }
    }
}
