/*
 * Stores reminder entries in notification_info and reads back only those still pending. insert
 * keys each row by the DTO's localhost id, and getNotificationInfo compares that key against
 * System.currentTimeMillis, treating it as a time in milliseconds. Each read deletes rows whose
 * key is already past and returns the rest, so listing also prunes the table. As in CardDao, every
 * call opens the shared writable database and closes it before returning.
 */
package com.bradanix.medicinemanager.database.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradanix.medicinemanager.bean.webbean.NotificationInfoBean;
import com.bradanix.medicinemanager.database.DBConstants;
import com.bradanix.medicinemanager.database.DBOpenHelper;

import java.util.ArrayList;

public enum NotificationInfoDao {
    INSTANCE;

    public void insert(NotificationInfoBean.LocalhostDataDTO notificationInfoDTO) {
        try {
            SQLiteDatabase database = DBOpenHelper.getInstance().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // Because the localhost id is the primary key, two entries with the same id cannot
            // both be stored: the second insert returns -1, and that result is ignored.
            contentValues.put(DBConstants.NOTIFICATION_INFO_ID, notificationInfoDTO.getLocalhostId());
            contentValues.put(DBConstants.NOTIFICATION_INFO_YEAR, notificationInfoDTO.getYear());
            contentValues.put(DBConstants.NOTIFICATION_INFO_MONTH, notificationInfoDTO.getMonth());
            contentValues.put(DBConstants.NOTIFICATION_INFO_DATE, notificationInfoDTO.getDate());
            contentValues.put(DBConstants.NOTIFICATION_INFO_HOUR, notificationInfoDTO.getHour());
            contentValues.put(DBConstants.NOTIFICATION_INFO_MINUTE, notificationInfoDTO.getMinute());
            contentValues.put(DBConstants.NOTIFICATION_INFO_TITLE, notificationInfoDTO.getTitle());
            contentValues.put(DBConstants.NOTIFICATION_INFO_DESCRIPTION, notificationInfoDTO.getDescription());
            // DATA1 to DATA6 are not put, so those columns stay null for every row inserted here.
            database.insert(DBConstants.NOTIFICATION_INFO_TABLE_NAME, null, contentValues);

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String notificationInfoId) {
        try {
            SQLiteDatabase database = DBOpenHelper.getInstance().getWritableDatabase();
            // The id is compared as bound text, and an id that matches no row deletes nothing.
            database.delete(DBConstants.NOTIFICATION_INFO_TABLE_NAME, DBConstants.NOTIFICATION_INFO_ID + "=?", new String[]{notificationInfoId});

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<NotificationInfoBean.LocalhostDataDTO> getNotificationInfo() {
        SQLiteDatabase database = DBOpenHelper.getInstance().getWritableDatabase();
        String searchSql = "select * from " + DBConstants.NOTIFICATION_INFO_TABLE_NAME;
        // There is no WHERE clause, so every row is scanned and the time filter is applied in Java
        // inside the loop.
        Cursor cursor = database.rawQuery(searchSql, null);

        ArrayList<NotificationInfoBean.LocalhostDataDTO> notificationInfoDTOList = new ArrayList<>();
        while (cursor.moveToNext()) {
            long localhostTime = cursor.getLong(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_ID));
            // For example, with the clock at 5,000 ms, a row keyed 4,000 is deleted and left out,
            // a row keyed 6,000 is returned, and a key equal to the current time is also kept.
            if (localhostTime < System.currentTimeMillis()) {
                // Deleted through the open database: delete() would close it while the cursor is
                // still being read.
                database.delete(DBConstants.NOTIFICATION_INFO_TABLE_NAME, DBConstants.NOTIFICATION_INFO_ID + "=?", new String[]{String.valueOf(localhostTime)});
            } else {
                // Only year, month, date, hour, minute, title and description are copied into the
                // DTO; the key column is read for the time comparison but not set on it.
                NotificationInfoBean.LocalhostDataDTO notificationInfoDTO = new NotificationInfoBean.LocalhostDataDTO();
                notificationInfoDTO.setYear(cursor.getInt(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_YEAR)));
                notificationInfoDTO.setMonth(cursor.getInt(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_MONTH)));
                notificationInfoDTO.setDate(cursor.getInt(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_DATE)));
                notificationInfoDTO.setHour(cursor.getInt(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_HOUR)));
                notificationInfoDTO.setMinute(cursor.getInt(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_MINUTE)));
                notificationInfoDTO.setTitle(cursor.getString(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_TITLE)));
                notificationInfoDTO.setDescription(cursor.getString(cursor.getColumnIndex(DBConstants.NOTIFICATION_INFO_DESCRIPTION)));
                notificationInfoDTOList.add(notificationInfoDTO);
            }
        }
        cursor.close();
        // No catch surrounds this method, so an exception from the query or from a delete in the
        // loop reaches the caller. An empty table yields an empty list.
        database.close();
        return notificationInfoDTOList;
    }
}
