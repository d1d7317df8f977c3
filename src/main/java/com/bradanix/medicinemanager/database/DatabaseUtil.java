/*
 * Builds the schema by running CREATE TABLE statements assembled from DBConstants names.
 * createDatabase creates notification_info and then card_info, while updateDatabase creates only
 * card_info. Each statement runs in its own try block, so when one fails, for example because its
 * table already exists, the error is printed and the next statement still runs. No exception
 * leaves these methods, so a caller cannot tell whether a table was created.
 */
package com.bradanix.medicinemanager.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public enum DatabaseUtil {
    INSTANCE;

    public void createDatabase(SQLiteDatabase sqLiteDatabase) {
        createNotificationInfo(sqLiteDatabase);
        createCardInfo(sqLiteDatabase);
        Log.e("建表", "建表");
    }

    /**
     * Creates only card_info and does not touch notification_info or any rows it holds.
     */
    public void updateDatabase(SQLiteDatabase sqLiteDatabase) {
        createCardInfo(sqLiteDatabase);
        Log.e("更新表", "更新表");
    }

    private void createNotificationInfo(SQLiteDatabase sqLiteDatabase) {
        // Both id columns are declared INT64, and SQLite gives them integer affinity because the
        // type name contains INT, so millisecond-sized longs are stored as integers.
        String createSql = "create table " + DBConstants.NOTIFICATION_INFO_TABLE_NAME + "(" +
                DBConstants.NOTIFICATION_INFO_ID + " INT64 primary key not null," +
                DBConstants.NOTIFICATION_INFO_YEAR + " INTEGER ," +
                DBConstants.NOTIFICATION_INFO_MONTH + " INTEGER ," +
                DBConstants.NOTIFICATION_INFO_DATE + " INTEGER ," +
                DBConstants.NOTIFICATION_INFO_HOUR + " INTEGER ," +
                DBConstants.NOTIFICATION_INFO_MINUTE + " INTEGER ," +
                DBConstants.NOTIFICATION_INFO_TITLE + " TEXT ," +
                DBConstants.NOTIFICATION_INFO_DESCRIPTION + " TEXT ," +
                DBConstants.DATA1 + " TEXT ," +
                DBConstants.DATA2 + " TEXT ," +
                DBConstants.DATA3 + " TEXT ," +
                DBConstants.DATA4 + " TEXT ," +
                DBConstants.DATA5 + " TEXT ," +
                DBConstants.DATA6 + " TEXT " + ")";
        // Without this catch, running the creation again against an existing table would throw out
        // of onCreate or onUpgrade in DBOpenHelper.
        try {
            sqLiteDatabase.execSQL(createSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createCardInfo(SQLiteDatabase sqLiteDatabase) {
        String createSql = "create table " + DBConstants.CARD_INFO_TABLE_NAME + "(" +
                DBConstants.CARD_ID + " INT64 primary key not null," +
                DBConstants.CARD_DIMENSIONS + " TEXT ," +
                DBConstants.CARD_NAME + " TEXT ," +
                DBConstants.CARD_DESCRIPTION + " TEXT ," +
                DBConstants.DATA1 + " TEXT ," +
                DBConstants.DATA2 + " TEXT ," +
                DBConstants.DATA3 + " TEXT ," +
                DBConstants.DATA4 + " TEXT ," +
                DBConstants.DATA5 + " TEXT ," +
                DBConstants.DATA6 + " TEXT " + ")";
        try {
            sqLiteDatabase.execSQL(createSql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
