package com.peldedex.android.salesforce.sync;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Process;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AccountUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SyncJobTest extends AppHarness {

    @Test
    public void requestedSyncDownloadsNewReportsLeadsAndCustomers() throws Exception {
        // The clock-in form that opens after login marks the database open and requests a sync.
        open(logIn("jdoe", "sales2024"));
        addToServer("leads", "lead_id", 9001, 9004);
        addToServer("customers", "id", 5001, 4990);
        SyncResult done = runRequestedSync();

        assertFalse(done.hasError());
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        assertEquals(3, db.getAllSaleReport().size());
        assertEquals(9004, db.getLastSaleLead());
        assertNotNull(db.getCustomerById(4990));
        db.close();
    }

    @Test
    public void downloadsTheServerRefusesAreCountedAndNotMarkedAsSucceeded() throws Exception {
        open(logIn("jdoe", "sales2024"));
        // The server no longer knows the user or its token: each download gets an error reply.
        ((List<?>) serverState("users")).clear();
        ((Map<?, ?>) serverState("tokens")).clear();

        SyncResult done = runRequestedSync();

        assertTrue(done.hasError());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("pref_last_sync_succeeded", 0));
    }

    /** The system binds the service and starts the queued sync with its extras, as its own uid. */
    private SyncResult runRequestedSync() throws Exception {
        Account account = AccountUtils.getSyncAccount(app);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, "com.peldedex.android.salesforce");
        assertTrue(status.syncRequests > 0);
        final SyncResult[] done = new SyncResult[1];
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class)
                .create().get().onBind(new Intent("android.content.SyncAdapter")));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                done[0] = result;
            }
        }, "com.peldedex.android.salesforce", account, status.syncExtras);
        waitFor(() -> done[0] != null);
        return done[0];
    }

    /** A copy of a server record under a new id, as if the server had been given a new one. */
    private static void addToServer(String list, String key, int from, int id) throws Exception {
        List<JsonObject> records = serverState(list);
        JsonObject copy = records.stream().filter(r -> r.get(key).getAsInt() == from).findFirst().get().deepCopy();
        copy.addProperty(key, id);
        records.add(copy);
    }
}
