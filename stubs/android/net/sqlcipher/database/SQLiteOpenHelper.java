/*
 * Stand-in for SQLCipher's SQLiteOpenHelper: Android's own SQLiteOpenHelper underneath, with the
 * passphrase taken and not used (no encryption; SQLCipher's native code loads only on Android).
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase opened;

    /**
     * The factory and each later password go unused, so any password opens the database; SQLCipher
     * uses the factory and fails on a key not matching the file.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (opened == null || opened.database != db) {
            opened = new SQLiteDatabase(db);
        }
        return opened;
    }

    public SQLiteDatabase getWritableDatabase(String password) {
        return wrap(SQLiteDatabase.call(helper::getWritableDatabase));
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return wrap(SQLiteDatabase.call(helper::getReadableDatabase));
    }

    public synchronized void close() {
        helper.close();
        opened = null;
    }
}
