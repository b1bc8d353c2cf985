/*
 * Stand-in for SQLCipher's SQLiteQueryBuilder: Android's own builder over the stand-in database.
 */
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder builder =
            new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public void appendWhere(CharSequence where) {
        builder.appendWhere(where);
    }

    public Cursor query(SQLiteDatabase db, String[] projection, String selection,
                        String[] selectionArgs, String groupBy, String having, String sortOrder) {
        return SQLiteDatabase.call(() -> SQLiteDatabase.wrap(builder.query(db.database, projection,
                selection, selectionArgs, groupBy, having, sortOrder)));
    }
}
