/*
 * Stand-in for SQLCipher's SQLException (SQLCipher's native code loads only on Android). The
 * stand-in database in net.sqlcipher.database throws it for every error of Android's SQLite.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
