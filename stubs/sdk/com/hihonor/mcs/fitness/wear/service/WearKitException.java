package com.hihonor.mcs.fitness.wear.service;

import com.hihonor.mcs.fitness.wear.common.WearKitErrorCode;

/**
 * Stands in for Honor Wear Kit's WearKitException: an unchecked error carrying a Wear Kit code;
 * the message is the code and its text from WearKitErrorCode.
 */
public class WearKitException extends RuntimeException {
    public WearKitException(int errorCode) {
        super(errorCode + " " + WearKitErrorCode.getErrorMsgFromCode(errorCode));
    }

    /** A binder that is no longer usable throws IllegalStateException; it becomes the internal error 1. */
    public static WearKitException convertIllegalStateException(IllegalStateException e) {
        WearKitException exception = new WearKitException(1);
        exception.initCause(e);
        return exception;
    }
}
