/*
 * Exposes the app's SQLCipher tables through Android's content provider interface. Each of eight
 * URI paths maps to one table, in collection form (codes 100 to 800) and single-row form (the code
 * plus one, with the id as the last path segment). Every operation matches the URI with
 * sUriMatcher, fetches a database from dbHelper and runs the table operation for that code. Reads
 * use the readable database, while writes open the writable one with the passphrase from
 * PrefUtils. Insert, update and delete notify observers of the URI, but only insert and update
 * skip this for sync-adapter calls.
 */
package com.peldedex.android.salesforce.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.PrefUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public class SalesForceProvider extends ContentProvider {

    /**
     * Shared by all operations. Collection paths give codes 100 to 800 in steps of 100, and a path
     * with one more segment gives that code plus one. Any other URI gives UriMatcher.NO_MATCH,
     * which is -1.
     */
    public static final UriMatcher sUriMatcher = buildUriMatcher();
    public static String TAG = "SalesForceProvider";
    /** Table and id column of each match code's hundred (100 is forms), as the other operations use them. */
    private static final String[][] TABLES = {{"tblform", "form_id"}, {"tblfile", "file_id"},
            {"tbltemp", "page_id"}, {"tbldocument", "document_id"}, {"tblcustomer", "customer_id"},
            {"tblsalelead", "salelead_id"}, {"tblsale", "sale_id"}, {"tbluser", "user_id"}};
    /**
     * Assigned in onCreate, which the framework runs before any other provider call. Every
     * operation dereferences it to get its database.
     */
    private SalesForceDatabase dbHelper;

    /**
     * The "*" wildcard matches any single segment, so item codes also accept non-numeric ids.
     * Query fails on those when ContentUris.parseId parses the segment as a long. Delete and
     * update instead pass the raw segment on as a bound argument.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // URIs built elsewhere, such as by SalesForceContract, must use this same authority, or
        // they fall through to NO_MATCH.
        final String authority = "com.peldedex.android.salesforce";

        matcher.addURI(authority, "forms", 100);
        matcher.addURI(authority, "forms/*", 101);
        matcher.addURI(authority, "files", 200);
        matcher.addURI(authority, "files/*", 201);
        matcher.addURI(authority, "temps", 300);
        matcher.addURI(authority, "temps/*", 301);
        matcher.addURI(authority, "docs", 400);
        matcher.addURI(authority, "docs/*", 401);
        matcher.addURI(authority, "customers", 500);
        matcher.addURI(authority, "customers/*", 501);
        matcher.addURI(authority, "leads", 600);
        matcher.addURI(authority, "leads/*", 601);
        matcher.addURI(authority, "reports", 700);
        matcher.addURI(authority, "reports/*", 701);
        matcher.addURI(authority, "users", 800);
        matcher.addURI(authority, "users/*", 801);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here. Each operation fetches its database from dbHelper when
        // it runs. Returning true reports that the provider loaded.
        dbHelper = new SalesForceDatabase(getContext());

        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {

        // Collection codes get a vnd.android.cursor.dir type and item codes a
        // vnd.android.cursor.item type, with the same subtype for both forms of a path.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case 100:
                return "vnd.android.cursor.dir/vnd.salesforce.form";
            case 101:
                return "vnd.android.cursor.item/vnd.salesforce.form";
            case 200:
                return "vnd.android.cursor.dir/vnd.salesforce.file";
            case 201:
                return "vnd.android.cursor.item/vnd.salesforce.file";
            case 300:
                return "vnd.android.cursor.dir/vnd.salesforce.temp";
            case 301:
                return "vnd.android.cursor.item/vnd.salesforce.temp";
            case 400:
                return "vnd.android.cursor.dir/vnd.salesforce.doc";
            case 401:
                return "vnd.android.cursor.item/vnd.salesforce.doc";
            case 500:
                return "vnd.android.cursor.dir/vnd.salesforce.customer";
            case 501:
                return "vnd.android.cursor.item/vnd.salesforce.customer";
            case 600:
                return "vnd.android.cursor.dir/vnd.salesforce.lead";
            case 601:
                return "vnd.android.cursor.item/vnd.salesforce.lead";
            case 700:
                return "vnd.android.cursor.dir/vnd.salesforce.report";
            case 701:
                return "vnd.android.cursor.item/vnd.salesforce.report";
            case 800:
                return "vnd.android.cursor.dir/vnd.salesforce.user";
            case 801:
                return "vnd.android.cursor.item/vnd.salesforce.user";
            default:
                // Unmatched URIs throw here, whereas query returns null for them and delete throws
                // IllegalArgumentException.
                throw new UnsupportedOperationException("URI " + uri + " is not supported.");
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        Cursor cursor;
        // Reads take the readable database without a passphrase, unlike the writes below, which
        // pass one from PrefUtils.
        final SQLiteDatabase db = dbHelper.getSQLiteHelper().getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        // Holds the parsed id for item codes. The long from parseId is narrowed to int before it
        // is written into the WHERE text.
        int id;

        switch (match) {

            case 100:

                SQLiteQueryBuilder formBuilder = new SQLiteQueryBuilder();
                formBuilder.setTables("tblform");
                // The caller's projection, selection and sort order pass straight through.
                // Grouping and having are always null, so no aggregation is possible through this
                // provider.
                cursor = formBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 101:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder formBuilderById = new SQLiteQueryBuilder();
                formBuilderById.setTables("tblform");
                formBuilderById.appendWhere("form_id=" + id);

                cursor = formBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 200:

                SQLiteQueryBuilder fileBuilder = new SQLiteQueryBuilder();
                fileBuilder.setTables("tblfile");
                cursor = fileBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 201:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder fileBuilderById = new SQLiteQueryBuilder();
                fileBuilderById.setTables("tblfile");
                fileBuilderById.appendWhere("file_id=" + id);

                cursor = fileBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 300:

                SQLiteQueryBuilder tempBuilder = new SQLiteQueryBuilder();
                tempBuilder.setTables("tbltemp");
                cursor = tempBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 301:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder tempBuilderById = new SQLiteQueryBuilder();
                tempBuilderById.setTables("tbltemp");
                tempBuilderById.appendWhere("page_id=" + id);

                cursor = tempBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 400:

                SQLiteQueryBuilder docBuilder = new SQLiteQueryBuilder();
                docBuilder.setTables("tbldocument");
                cursor = docBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 401:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder docBuilderById = new SQLiteQueryBuilder();
                docBuilderById.setTables("tbldocument");
                docBuilderById.appendWhere("document_id=" + id);

                cursor = docBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 500:
                SQLiteQueryBuilder customerBuilder = new SQLiteQueryBuilder();
                customerBuilder.setTables("tblcustomer");
                cursor = customerBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 501:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder customerBuilderById = new SQLiteQueryBuilder();
                customerBuilderById.setTables("tblcustomer");
                customerBuilderById.appendWhere("customer_id=" + id);

                cursor = customerBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 600:

                SQLiteQueryBuilder leadBuilder = new SQLiteQueryBuilder();
                leadBuilder.setTables("tblsalelead");
                cursor = leadBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 601:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder leadBuilderById = new SQLiteQueryBuilder();
                leadBuilderById.setTables("tblsalelead");
                leadBuilderById.appendWhere("salelead_id=" + id);

                cursor = leadBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 700:

                SQLiteQueryBuilder reportBuilder = new SQLiteQueryBuilder();
                // The "reports" path reads tblsale by sale_id, the same table and column that
                // TABLES holds at index 6 for update.
                reportBuilder.setTables("tblsale");
                cursor = reportBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 701:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder reportBuilderById = new SQLiteQueryBuilder();
                reportBuilderById.setTables("tblsale");
                reportBuilderById.appendWhere("sale_id=" + id);

                cursor = reportBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            case 800:

                SQLiteQueryBuilder userBuilder = new SQLiteQueryBuilder();
                userBuilder.setTables("tbluser");
                cursor = userBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case 801:

                id = (int) ContentUris.parseId(uri);
                SQLiteQueryBuilder userBuilderById = new SQLiteQueryBuilder();
                userBuilderById.setTables("tbluser");
                userBuilderById.appendWhere("user_id=" + id);

                cursor = userBuilderById.query(db, projection, selection, selectionArgs, null, null, sortOrder);

                break;

            default:
                // An unmatched URI yields a null cursor instead of an exception.
                return null;
        }

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // The writable database is opened with the passphrase on every insert. The same is done in
        // delete and update.
        final SQLiteDatabase db = dbHelper.getSQLiteHelper().getWritableDatabase(PrefUtils.getPassphrase(getContext()));
        final int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            // Only collection codes are handled. An item URI such as forms/3 falls to the default
            // branch and throws.
            case 100: {
                // insertOrThrow throws SQLException when the row cannot be inserted. That skips
                // both the notification and the returned URI.
                db.insertOrThrow("tblform", null, values);
                // Observers are told about the collection URI that was inserted into, not the new
                // row's URI.
                notifyChange(uri);
                // Forms get their row URI from the contract helper. Every other table appends the
                // id value to the incoming URI.
                returnUri = SalesForceContract.Forms.buildFormUri(values.getAsString("form_id"));
                break;
            }

            case 200: {
                db.insertOrThrow("tblfile", null, values);
                notifyChange(uri);
                // The returned id comes from the "file_id" value the caller supplied, not from the
                // row id insertOrThrow returns. Inserting into .../files with file_id "42" returns
                // .../files/42. Query parameters on the incoming URI are kept.
                returnUri = uri.buildUpon().appendPath(values.getAsString("file_id")).build();
                break;
            }

            case 300: {
                db.insertOrThrow("tbltemp", null, values);
                notifyChange(uri);
                returnUri = uri.buildUpon().appendPath(values.getAsString("page_id")).build();
                break;
            }

            case 400: {
                db.insertOrThrow("tbldocument", null, values);
                notifyChange(uri);
                returnUri = uri.buildUpon().appendPath(values.getAsString("document_id")).build();
                break;
            }

            case 500: {
                db.insertOrThrow("tblcustomer", null, values);
                notifyChange(uri);
                returnUri = uri.buildUpon().appendPath(values.getAsString("customer_id")).build();
                break;
            }

            case 600: {
                db.insertOrThrow("tblsalelead", null, values);
                notifyChange(uri);
                returnUri = uri.buildUpon().appendPath(values.getAsString("salelead_id")).build();
                break;
            }

            case 700: {
                db.insertOrThrow("tblsale", null, values);
                notifyChange(uri);
                returnUri = uri.buildUpon().appendPath(values.getAsString("sale_id")).build();
                break;
            }

            case 800: {
                db.insertOrThrow("tbluser", null, values);
                notifyChange(uri);
                returnUri = uri.buildUpon().appendPath(values.getAsString("user_id")).build();
                break;
            }

            default: {
                throw new UnsupportedOperationException("URI: " + uri + " not supported.");
            }
        }
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Collection codes delete with the caller's selection as given. A null selection matches
        // every row in the table.
        final SQLiteDatabase db = dbHelper.getSQLiteHelper().getWritableDatabase(PrefUtils.getPassphrase(getContext()));
        final int match = sUriMatcher.match(uri);
        int rowsDeleted;

        switch (match) {

            case 100:
                rowsDeleted = db.delete("tblform",
                        selection, selectionArgs);
                break;

            case 101:
                // The id placeholder comes first, so withIdArg must put the id at index 0 of the
                // arguments. For .../forms/7 with selection "status=?" and args ["closed"], this
                // runs "form_id=? AND (status=?)" with ["7", "closed"].
                String formShowIdWhereClause = "form_id=?";
                if (!TextUtils.isEmpty(selection))
                    formShowIdWhereClause += " AND (" + selection + ")";

                // The parentheses keep an OR in the caller's selection from escaping the id test.
                rowsDeleted = db.delete("tblform",
                        formShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            case 200:
                rowsDeleted = db.delete("tblfile",
                        selection, selectionArgs);
                break;

            case 201:
                String fileShowIdWhereClause = "file_id=?";
                if (!TextUtils.isEmpty(selection))
                    fileShowIdWhereClause += " AND (" + selection + ")";

                rowsDeleted = db.delete("tblfile",
                        fileShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            case 300:
                rowsDeleted = db.delete("tbltemp",
                        selection, selectionArgs);
                break;

            case 301:
                String tempShowIdWhereClause = "page_id=?";
                if (!TextUtils.isEmpty(selection))
                    tempShowIdWhereClause += " AND (" + selection + ")";

                rowsDeleted = db.delete("tbltemp",
                        tempShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            case 400:
                rowsDeleted = db.delete("tbldocument",
                        selection, selectionArgs);
                break;

            case 401:
                String docShowIdWhereClause = "document_id=?";
                if (!TextUtils.isEmpty(selection))
                    docShowIdWhereClause += " AND (" + selection + ")";

                rowsDeleted = db.delete("tbldocument",
                        docShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            case 500:
                rowsDeleted = db.delete("tblcustomer",
                        selection, selectionArgs);
                break;

            case 501:
                String customerShowIdWhereClause = "customer_id=?";
                if (!TextUtils.isEmpty(selection))
                    customerShowIdWhereClause += " AND (" + selection + ")";

                rowsDeleted = db.delete("tblcustomer",
                        customerShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            case 600:
                rowsDeleted = db.delete("tblsalelead",
                        selection, selectionArgs);
                break;

            case 601:
                String leadShowIdWhereClause = "salelead_id=?";
                if (!TextUtils.isEmpty(selection))
                    leadShowIdWhereClause += " AND (" + selection + ")";

                rowsDeleted = db.delete("tblsalelead",
                        leadShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            case 700:
                rowsDeleted = db.delete("tblsale",
                        selection, selectionArgs);
                break;

            case 701:
                String reportShowIdWhereClause = "sale_id=?";
                if (!TextUtils.isEmpty(selection))
                    reportShowIdWhereClause += " AND (" + selection + ")";

                rowsDeleted = db.delete("tblsale",
                        reportShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            case 800:
                rowsDeleted = db.delete("tbluser",
                        selection, selectionArgs);
                break;

            case 801:
                String userShowIdWhereClause = "user_id=?";
                if (!TextUtils.isEmpty(selection))
                    userShowIdWhereClause += " AND (" + selection + ")";

                rowsDeleted = db.delete("tbluser",
                        userShowIdWhereClause, withIdArg(uri, selectionArgs));
                break;

            default:
                // Unmatched URIs throw before any notification is sent.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Notifies registered observers that rows were deleted
        if (rowsDeleted != -1) {
            // The count from db.delete is never -1 here, and 0 also passes the test. So observers
            // are notified even when nothing matched. This call goes straight to the resolver, so,
            // unlike the notifyChange helper, it does not check the sync-adapter parameter.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Returns the number of rows updated, and -1 when the database throws SQLException, which is
     * only logged. Single-row URIs put their id test in front of the caller's selection, as delete
     * does.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Stays -1 only if an SQLException is thrown before db.update returns.
        int response = -1;

        try {
            final SQLiteDatabase db = dbHelper.getSQLiteHelper().getWritableDatabase(PrefUtils.getPassphrase(getContext()));
            final int match = sUriMatcher.match(uri);
            // The match code picks the TABLES row. For 501, 501 / 100 - 1 = 4 gives tblcustomer
            // and customer_id, and 700 gives index 6, tblsale. An unmatched URI gives -1 / 100 - 1
            // = -1, which throws ArrayIndexOutOfBoundsException, and the SQLException catch does
            // not cover that.
            final String[] table = TABLES[match / 100 - 1];
            // A remainder of 1 marks an item URI. For .../users/9 with selection "active=?" and
            // args ["1"], the update runs "user_id=? AND (active=?)" with ["9", "1"].
            if (match % 100 == 1) {
                selection = table[1] + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                selectionArgs = withIdArg(uri, selectionArgs);
            }
            // Collection URIs update with the caller's selection unchanged, so a null selection
            // updates every row in the table.
            response = db.update(table[0], values, selection, selectionArgs);
            // Sent whenever db.update returns, including when it changed 0 rows.
            notifyChange(uri);
        } catch (SQLException e) {
            // Only the message is logged. The caller sees the failure only as the -1 return value.
            LogUtils.LOGE(TAG, e.getMessage());
        }

        return response;
    }

    /**
     * Puts the id from the last path segment of the URI in front of the caller's selection arguments.
     */
    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        // For item codes the matcher guarantees a last segment. It is passed as text and not
        // parsed, so "007" stays "007".
        String id = uri.getLastPathSegment();
        if (selectionArgs == null) {
            // A null argument array becomes a one-element array holding just the id, which fits a
            // selection of only "column=?".
            return new String[]{id};
        }
        // The caller's arguments shift right by one so their positions still line up with the
        // placeholders after the leading id test. For example, ["closed"] becomes ["7", "closed"].
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    /**
     * Notifies observers that the given URI has changed, unless
     * {@link SalesForceContract#hasCallerIsSyncAdapterParameter(Uri)} returns true.
     */
    private void notifyChange(Uri uri) {
        // Used by insert and update. Delete notifies the resolver directly.
        if (!SalesForceContract.hasCallerIsSyncAdapterParameter(uri)) {
            Context ctx = getContext();
            // The assert only runs when assertions are enabled. Otherwise a null context fails on
            // the next line.
            assert ctx != null;
            ctx.getContentResolver().notifyChange(uri, null);
        }
    }
}
