/*
 * Stand-in for SQLCipher's CursorWrapper: an Android cursor seen as SQLCipher's Cursor.
 */
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
