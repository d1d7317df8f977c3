/*
 * Endpoint URL constants, each built by prefixing Const.BASE_URI to a path. Entries ending in "?"
 * or "=" are incomplete: callers must append the query string or parameter value before sending
 * the request. Some entries already carry fixed query parameters.
 */
package com.bradanix.medicinemanager.http.constants;

import com.bradanix.medicinemanager.Const;

public class HttpUrl {
    /**
     * Ends with "?", so the caller appends the name parameters itself.
     */
    public static final String SEARCH_MEDICINE_NAME = Const.BASE_URI + "/medicine/searchByName?";
    public static final String GET_VERSION = Const.BASE_URI + "/user/getVersionList?simple=false";
    public static final String UPLOAD_ERROR_LOG = Const.BASE_URI + "/record/uploadErrorLog";
    public static final String GET_REMIND_LIST = Const.BASE_URI + "/remind/getRemindList1";
    public static final String CLOCK_REMIND = Const.BASE_URI + "/remind/clockIn";
    public static final String CLOCK_PLANT = Const.BASE_URI + "/plant/clockIn";
    public static final String CANCEL_CLOCK_REMIND = Const.BASE_URI + "/remind/cancelClockIn";
    public static final String GET_SLOGAN = Const.BASE_URI + "/remind/queryTitle";
    /**
     * Ends with "id=", so the id value must be concatenated directly after it.
     */
    public static final String ALLUSION = Const.BASE_URI + "/remind/queryTitleById?id=";
    /**
     * The clock date value is appended after "clockDate=".
     */
    public static final String GET_DRINK_INFO =Const.BASE_URI + "/drink/getDrinkInfo?clockDate=";
    public static final String DRINK_CLOCK = Const.BASE_URI + "/drink/clockIn";
    public static final String PUSH_BIND = Const.BASE_URI + "/push/bind";
    public static final String GET_CURRENT_USER = Const.BASE_URI + "/remind/getCurrentUserT";
    /**
     * Takes an id appended after "id=", like ALLUSION.
     */
    public static final String REMAINING_DETAILS = Const.BASE_URI + "/medicine/findById?id=";
    /**
     * The platform parameter is fixed in the constant and is not supplied by callers.
     */
    public static final String GET_VIP_LIST = Const.BASE_URI + "/vip/info/list?platform=W";
    public static final String GET_VIP_RESULT = Const.BASE_URI + "/vip/order/result";
    public static final String WECHAT_BUY = Const.BASE_URI + "/vip/order/wechat";
}
