/*
 * Reads and writes card_info rows through the shared DBOpenHelper. Each method opens the writable
 * database, runs one statement and closes it before returning, so no connection stays open between
 * calls. insert and delete print and swallow any exception. getCardInfo has no catch, so a query
 * failure reaches the caller.
 */
package com.bradanix.medicinemanager.database.dal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bradanix.medicinemanager.bean.CardDto;
import com.bradanix.medicinemanager.database.DBConstants;
import com.bradanix.medicinemanager.database.DBOpenHelper;

import java.util.ArrayList;

public enum CardDao {
    INSTANCE;

    public void insert(CardDto cardDto) {
        try {
            SQLiteDatabase database = DBOpenHelper.getInstance().getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put(DBConstants.CARD_ID, cardDto.getCardId());
            contentValues.put(DBConstants.CARD_DIMENSIONS, cardDto.getCardDimensions());
            contentValues.put(DBConstants.CARD_NAME, cardDto.getCardName());
            contentValues.put(DBConstants.CARD_DESCRIPTION, cardDto.getCardDescription());
            // On a duplicate card_id, insert returns -1 instead of throwing, and that result is
            // ignored, so the existing row stays unchanged.
            database.insert(DBConstants.CARD_INFO_TABLE_NAME, null, contentValues);

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delete(String cardId) {
        try {
            SQLiteDatabase database = DBOpenHelper.getInstance().getWritableDatabase();
            // Matches card_id as a bound text argument. An id with no row deletes nothing and
            // raises no error, and a null cardId makes the bind throw, which the catch then
            // prints.
            database.delete(DBConstants.CARD_INFO_TABLE_NAME, DBConstants.CARD_ID + "=?", new String[]{cardId});

            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<CardDto> getCardInfo(String cardTitle) {
        SQLiteDatabase database = DBOpenHelper.getInstance().getWritableDatabase();
        String searchSql = "select * from " + DBConstants.CARD_INFO_TABLE_NAME +
                " where " + DBConstants.CARD_NAME + " = ?";
        // String.valueOf turns a null title into the text "null", so the query then looks for
        // cards with that literal name instead of failing.
        Cursor cursor = database.rawQuery(searchSql, new String[]{String.valueOf(cardTitle)});

        ArrayList<CardDto> cardInfoList = new ArrayList<>();
        while (cursor.moveToNext()) {
            CardDto cardDto = new CardDto();
            cardDto.setCardId(cursor.getInt(cursor.getColumnIndex(DBConstants.CARD_ID)));
            cardDto.setCardName(cursor.getString(cursor.getColumnIndex(DBConstants.CARD_NAME)));
            cardDto.setCardDimensions(cursor.getString(cursor.getColumnIndex(DBConstants.CARD_DIMENSIONS)));
            cardDto.setCardDescription(cursor.getString(cursor.getColumnIndex(DBConstants.CARD_DESCRIPTION)));
            cardInfoList.add(cardDto);
        }
        // The cursor is closed before the database, after every row has been copied. When no card
        // has that name the returned list is empty.
        cursor.close();
        database.close();
        return cardInfoList;
    }
}
