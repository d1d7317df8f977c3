package com.hihonor.mcs.fitness.wear.service;

/**
 * Stands in for Honor Wear Kit's Response: the health service's JSON answer to a device command,
 * {"errorCode": int, "data": any}; errorCode 100000 is success.
 */
public class Response {
    private static final int SUCCESS = 100000;

    private int errorCode;

    private Object data;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
