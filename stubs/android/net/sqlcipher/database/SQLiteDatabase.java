/*
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native libraries load only on Android, so
 * this hands every call on to Android's own android.database.sqlite.SQLiteDatabase: the data is
 * not encrypted. Errors come out as net.sqlcipher.SQLException, as they do from SQLCipher.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;
import net.sqlcipher.SQLException;

import java.util.function.Supplier;

public class SQLiteDatabase {

    /** Unused by the stand-in: Android's own cursors are always made. */
    public interface CursorFactory {
    }

    final android.database.sqlite.SQLiteDatabase database;

    /**
     * SQLCipher opens its databases with a password, but this one takes an Android database that
     * is already open, so no key is ever checked or applied.
     */
    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    /** SQLCipher loads its native libraries here; Android's SQLite needs none. */
    public static void loadLibs(Context context) {
    }

    static <T> T call(Supplier<T> call) {
        try {
            return call.get();
        } catch (android.database.SQLException e) {
            // The kind of error is lost here, because every Android SQLException becomes this base
            // class, while SQLCipher throws its own subclasses such as SQLiteConstraintException.
            throw new SQLException(e.getMessage(), e);
        }
    }

    static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new CursorWrapper(cursor);
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }

    public void execSQL(String sql) {
        call(() -> {
            database.execSQL(sql);
            return null;
        });
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return call(() -> wrap(database.rawQuery(sql, selectionArgs)));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return call(() -> wrap(database.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy)));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return call(() -> wrap(database.query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy, limit)));
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy,
                        String limit) {
        return call(() -> wrap(database.query(distinct, table, columns, selection, selectionArgs,
                groupBy, having, orderBy, limit)));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return call(() -> database.insert(table, nullColumnHack, values));
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return call(() -> database.insertOrThrow(table, nullColumnHack, values));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> database.update(table, values, whereClause, whereArgs));
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return call(() -> database.delete(table, whereClause, whereArgs));
    }
}
