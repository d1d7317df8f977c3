/*
 * One SQLiteOpenHelper for medicine.db at schema version 1, created on the first getInstance call
 * and bound to the application context. Table creation is handed to DatabaseUtil, and an upgrade
 * runs that same creation again.
 */
package com.bradanix.medicinemanager.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bradanix.medicinemanager.MainApplication;

public class DBOpenHelper extends SQLiteOpenHelper {

    static final int DATA_BASE_VERSION = 1;
    static final String DATA_BASE_NAME = "medicine.db";

    /**
     * The class loader sets the holder's static field the first time it is accessed, so only one
     * helper is built and no explicit locking is needed.
     */
    private static class DBOpenHelperInstance {
        private static final DBOpenHelper INSTANCE = new DBOpenHelper();
    }

    public static DBOpenHelper getInstance() {
        return DBOpenHelperInstance.INSTANCE;
    }

    private DBOpenHelper() {
        super(MainApplication.getAppContext(), DATA_BASE_NAME, null, DATA_BASE_VERSION);
        Log.e("建库", "建库");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        DatabaseUtil.INSTANCE.createDatabase(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }
}
