package com.huawei.wearengine.ota;

import com.huawei.wearengine.WearEngineException;
import com.huawei.wearengine.common.WearEngineErrorCode;

/**
 * Call result returned after {@link OtaClient#doUpgrade} or {@link OtaClient#getDeviceNewVersion(Device, CheckCallback)} method are called.
 *
 */
public class CallResult {
    /**
     * Indicate that the error code is zero.
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * Indicate that the error code is non-zero and an error may have occurred.
     */
    public static final int RESULT_FAILED = 1;

    /**
     * Holds RESULT_SUCCESS or RESULT_FAILED when built by the factories, but the public
     * constructor and setter accept any int.
     */
    private int status;
    private int errorCode;
    private String errorMsg;

    /**
     * Create call result fail of the {@link OtaClient#doUpgrade} method.
     *
     * @param weex {@link WearEngineException}Wear Engine Exception.
     * @return the CallResult instance
     */
    public static CallResult createFailedCall(final WearEngineException weex) {
        // Fails fast on null so a failed result never exists without an error code and message
        // taken from a real exception.
        if (weex == null) {
            throw new NullPointerException("null reference");
        }
        // Status is always RESULT_FAILED here; the code and message both come from the exception,
        // the message looked up from its code.
        return new CallResult(RESULT_FAILED, weex);
    }

    /**
     * Create call result for {@link OtaClient#doUpgrade} method.
     *
     * @param status Command status
     * @param errorCode Error code
     * @param errorMsg Exception information.
     */
    public CallResult(int status, int errorCode, String errorMsg) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Create call result for {@link OtaClient#doUpgrade} method.
     *
     * @param status Command status
     * @param weex  {@link WearEngineException}.Wear Engine Exception.
     */
    public CallResult(int status, final WearEngineException weex) {
        // Throws NullPointerException when weex is null, because its error code is read before
        // this() delegates; createFailedCall checks for null first so callers get a clear message.
        this(status, weex.getErrorCode(), WearEngineErrorCode.getErrorMsgFromCode(weex.getErrorCode()));
    }

    /**
     * Create call result for {@link OtaClient#doUpgrade} method.
     *
     * @return the CallResult instance.
     */
    public static CallResult createSuccessCall() {
        // Success always carries status 0, error code 0 and the message "Success", so callers can
        // test either getStatus() or getErrorCode() against zero.
        return new CallResult(RESULT_SUCCESS, WearEngineErrorCode.ERROR_CODE_SUCCESS, "Success");
    }

    /**
     * Obtain error code.
     *
     * @return Error code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Obtain error information.
     *
     * @return Error information.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Obtain error status.
     *
     * @return Error status.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Set error code.
     *
     * @param errorCode the error code.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Enter error information.
     *
     * @param errorMsg Error information.
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Enter error status.
     *
     * @param status Error status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Used for logging; the status is printed under the key "mStatus", which differs from the
     * field name.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CallResult{");
        buffer.append("mStatus=").append(status);
        buffer.append(", errorCode=").append(errorCode);
        buffer.append(", errorMsg=").append(errorMsg);
        buffer.append("}");
        return buffer.toString();
    }
}
