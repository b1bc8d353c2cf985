/*
 * Exercises the content provider through the ContentResolver on each of eight tables. Each pass
 * inserts a row with id 77, updates it and reads it back by row URI, queries the collection with a
 * selection, then deletes it and confirms it is gone. One observer on the base URI, registered for
 * descendants, records every change notification. After each table the test expects exactly three
 * notifications, in order: the insert on the collection URI, then the update and the delete on the
 * row URI.
 */
package com.peldedex.android.salesforce.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.peldedex.android.salesforce.AppHarness;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ProviderJobTest extends AppHarness {

    @Test
    public void queryInsertUpdateDeleteOnEachTableNotifyObservers() {
        // Each entry gives the table's path segment, its id column, and a text column used for the
        // update and the selection.
        String[][] tables = {{"forms", "form_id", "name"}, {"files", "file_id", "filename"},
                {"temps", "page_id", "answer"}, {"docs", "document_id", "name"},
                {"customers", "customer_id", "customername"}, {"leads", "salelead_id", "businessname"},
                {"reports", "sale_id", "customer"}, {"users", "user_id", "loginname"}};
        ContentResolver resolver = app.getContentResolver();
        final List<Uri> changes = new ArrayList<>();
        // With a null Handler, onChange is called directly instead of being posted, so the changes
        // list is already filled when the assertions after each table run.
        resolver.registerContentObserver(SalesForceContract.BASE_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        for (String[] table : tables) {
            Uri collection = SalesForceContract.BASE_CONTENT_URI.buildUpon().appendPath(table[0]).build();
            ContentValues values = new ContentValues();
            values.put(table[1], 77);
            values.put(table[2], "first");
            Uri row = resolver.insert(collection, values);
            assertEquals(Uri.withAppendedPath(collection, "77"), row);

            ContentValues changed = new ContentValues();
            changed.put(table[2], "second");
            assertEquals(1, resolver.update(row, changed, null, null));
            try (Cursor cursor = resolver.query(row, new String[]{table[2]}, null, null, null)) {
                cursor.moveToFirst();
                assertEquals("second", cursor.getString(0));
            }
            try (Cursor cursor = resolver.query(collection, null, table[2] + "=?", new String[]{"second"}, null)) {
                assertEquals(1, cursor.getCount());
            }

            assertEquals(1, resolver.delete(row, null, null));
            try (Cursor cursor = resolver.query(row, null, null, null, null)) {
                assertEquals(0, cursor.getCount());
            }
            assertEquals(List.of(collection, row, row), changes);
            changes.clear();
        }
    }
}
