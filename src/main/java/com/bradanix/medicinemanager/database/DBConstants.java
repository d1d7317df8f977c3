/*
 * Table and column names for the SQLite schema, which DatabaseUtil joins into CREATE TABLE
 * statements and the DAOs use for their values, selections and cursor lookups. There are two
 * tables: notification_info, keyed by notification_info_id, and card_info, keyed by card_id.
 */
package com.bradanix.medicinemanager.database;

public class DBConstants {
    public static final String NOTIFICATION_INFO_TABLE_NAME = "notification_info";
    public static final String NOTIFICATION_INFO_ID = "notification_info_id";
    public static final String NOTIFICATION_INFO_YEAR = "year";
    public static final String NOTIFICATION_INFO_MONTH = "month";
    public static final String NOTIFICATION_INFO_DATE = "date";
    public static final String NOTIFICATION_INFO_HOUR = "hour";
    public static final String NOTIFICATION_INFO_MINUTE = "minute";
    public static final String NOTIFICATION_INFO_TITLE = "title";
    public static final String NOTIFICATION_INFO_DESCRIPTION = "description";
    /**
     * DATA1 to DATA6 appear in both tables' create statements, but the insert and query methods in
     * CardDao and NotificationInfoDao never write or read them.
     */
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";
    public static final String DATA4 = "data4";
    public static final String DATA5 = "data5";
    public static final String DATA6 = "data6";

    public static final String CARD_INFO_TABLE_NAME = "card_info";
    public static final String CARD_ID = "card_id";
    public static final String CARD_DIMENSIONS = "card_dimensions";
    public static final String CARD_NAME = "card_name";
    public static final String CARD_DESCRIPTION = "card_description";
}
