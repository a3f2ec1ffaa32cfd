package com.samsung.dct.sta.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * Direct access to the enterprise SDK's database (tables ADMIN_INFO and AccountBlackWhiteList).
 * Open it with openDataBase after checkDataBase says it exists, and close it when done.
 */
public class EnterpriseDBAdapter {
    /** The enterprise database, relative to the data dir (the SDK keeps it in the system dir). */
    public static final String DB_PATH = "system" + File.separator + "enterprise.db";

    private final File mDbFile;
    private SQLiteDatabase mDb;

    private EnterpriseDBAdapter(Context context) {
        mDbFile = new File(context.getApplicationInfo().dataDir, DB_PATH);
    }

    public static EnterpriseDBAdapter getDBAdapterInstance(Context context) {
        return new EnterpriseDBAdapter(context.getApplicationContext());
    }

    public boolean checkDataBase() {
        return mDbFile.exists();
    }

    public void openDataBase() {
        mDb = SQLiteDatabase.openDatabase(mDbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** The new row id, or -1 on failure. */
    public long insertRecordsInDB(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    /** The number of rows deleted. */
    public int deleteRecordInDB(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }

    public void close() {
        mDb.close();
    }
}
