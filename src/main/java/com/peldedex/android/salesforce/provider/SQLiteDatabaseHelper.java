/*
 * Opens an SQLCipher-encrypted database using a passphrase from PrefUtils. A new database is built
 * from sql/sme.sql, and version upgrades run the matching sql/upgrade-N.sql assets. Both go
 * through execSqlFile, which runs one parsed statement at a time. close is reference-counted
 * against getReadableDatabase, so the connection is only really closed after every open has been
 * matched by a close.
 */
package com.peldedex.android.salesforce.provider;

import android.content.Context;

import com.peldedex.android.salesforce.util.AssetUtils;
import com.peldedex.android.salesforce.util.SQLParser;
import com.peldedex.android.salesforce.util.PrefUtils;

import java.io.IOException;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * This is the intermediate SQLite helper
 */
public class SQLiteDatabaseHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Counts getReadableDatabase calls not yet matched by close; only that method increments it.
     */
    private int openedConnections = 0;

    public SQLiteDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    // Creates the tables by running the bundled SQL file
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        try {
            execSqlFile("sme.sql", sqLiteDatabase);

        } catch (IOException exception) {
            // Wrapping the IOException makes opening fail instead of continuing with a missing or
            // partial schema.
            throw new RuntimeException("Database creation failed", exception);
        }
    }

    // This is the method to upgrade the database
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        try {
            String[] sqlFiles = AssetUtils.list("sql", context.getAssets());
            for (String sqlFile : sqlFiles) {
                if (sqlFile.startsWith("upgrade-")) {

                    // For "upgrade-5.sql", the substring runs from index 8 to 13 - 4 = 9, giving
                    // "5". A name without a number there throws NumberFormatException, which this
                    // catch does not handle.
                    int fileVersion = Integer.parseInt(sqlFile.substring(
                            "upgrade-".length(), sqlFile.length() - ".sql".length()));
                    // When going from version 3 to 5, upgrade-4 and upgrade-5 run and upgrade-3 is
                    // skipped. They run in the order the listing returns them, because the loop
                    // does no sorting.
                    if (fileVersion > oldVersion && fileVersion <= newVersion) {
                        execSqlFile(sqlFile, db);
                    }
                }
            }
        } catch (IOException exception) {
            throw new RuntimeException("Database upgrade failed", exception);
        }
    }

    protected void execSqlFile(String sqlFile, SQLiteDatabase db)
            throws SQLException, IOException {
        // Names are relative to the sql asset folder, so "sme.sql" reads sql/sme.sql.
        for (String sqlInstruction : SQLParser.parseSqlFile("sql/" + sqlFile,
                context.getAssets())) {
            // SQLite does not support multiple commands in a single String
            db.execSQL(sqlInstruction);
        }

    }

    public SQLiteDatabase getReadableDatabase() {
        // Counted before opening, so every call must be paired with one close.
        openedConnections++;
        return getReadableDatabase(PrefUtils.getPassphrase(context));
    }

    // Decrease the counter
    @Override
    public void close() {
        openedConnections--;
        // super.close runs only when the count returns exactly to zero.
        if (openedConnections == 0) {
            super.close();

        }
    }
}
