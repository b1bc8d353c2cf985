package com.peldedex.android.salesforce.provider;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Shares one database connection across threads. Every SalesForceDatabase hands in its helper,
 * but only the first one is kept; opens are counted and the helper is closed when the last user
 * closes.
 */
public class DatabaseManager {
    private static DatabaseManager sInstance;
    private static SQLiteDatabaseHelper sDatabaseHelper;

    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    public static synchronized void initializeInstance(SQLiteDatabaseHelper helper) {
        if (sInstance == null) {
            sInstance = new DatabaseManager();
            sDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) first.");
        }
        return sInstance;
    }

    /**
     * The shared database, opened with passphrase by the first caller (or after the last close).
     */
    public synchronized SQLiteDatabase openDatabase(String passphrase) {
        mOpenCounter++;
        if (mOpenCounter == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = sDatabaseHelper.getWritableDatabase(passphrase);
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            sDatabaseHelper.close();
        }
    }
}
