/*
 * Stand-in for SQLCipher's Cursor: an android.database.Cursor, as in SQLCipher.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
