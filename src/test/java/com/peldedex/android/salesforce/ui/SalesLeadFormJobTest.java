/*
 * Drives the lead status edit screen under Robolectric for lead 9001, once with the network up and
 * once with the active network cleared. Each test logs in through the harness first. editLead9001
 * then opens the form with the lead_id extra, checks the customer name it loaded, fills in status,
 * location and comment, and taps save. storedLead reads the lead back from the local database. The
 * online test also checks the record held by the harness's server, and the offline test checks the
 * newest row in the queue of forms saved for later upload.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.OfflineForm;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J18: the lead status edit, started (as nothing in the app does) with the lead_id it reads. */
public class SalesLeadFormJobTest extends AppHarness {

    @Before
    public void logInFirst() {
        logIn("jdoe", "sales2024");
    }

    /** Picks status Qualified, types location and comment, saves; returns the screen. */
    private Activity editLead9001() {
        Intent intent = new Intent(app, SalesLeadFormActivity.class).putExtra("lead_id", 9001);
        Activity form = start(SalesLeadFormActivity.class, intent);
        // The name is checked before any edit, so a failure here means the form did not load lead
        // 9001, not that saving went wrong.
        assertEquals("Peter Otieno", ((EditText) form.findViewById(R.id.customerName)).getText().toString());
        ((Spinner) form.findViewById(R.id.leadStatusSpinner)).setSelection(2);
        ((EditText) form.findViewById(R.id.location)).setText("Westlands");
        ((EditText) form.findViewById(R.id.comment)).setText("Visit on Monday");
        // Runs the queued main-thread work so the spinner selection and text changes are handled
        // before the save click reads them.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnSave).performClick();
        return form;
    }

    private static SaleLead storedLead(Context context) {
        // Opens its own handle and closes it before returning, so tests can call it more than once
        // without leaving a handle open.
        SalesForceDatabase db = new SalesForceDatabase(context).open();
        SaleLead lead = db.getSaleLead(9001);
        db.close();
        return lead;
    }

    @Test
    public void onlineEditIsSavedAndSentToServer() throws Exception {
        editLead9001();
        // Saving returns to the lead list; this is checked before the upload is awaited.
        assertEquals(SalesLeadActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The upload finishes apart from the screen change, so the test waits for the Uploaded
        // toast before reading the local and server copies.
        waitFor(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        SaleLead lead = storedLead(app);
        assertEquals("Qualified", lead.getStatus());
        assertEquals("Westlands", lead.getLocation());
        assertEquals("Visit on Monday", lead.getComments());
        List<JsonObject> leads = serverState("leads");
        // findFirst().get() throws if the server holds no lead with id 9001, which fails the test
        // at this line.
        JsonObject onServer = leads.stream().filter(l -> l.get("lead_id").getAsInt() == 9001).findFirst().get();
        assertEquals("Qualified", onServer.get("status").getAsString());
        assertEquals("Westlands", onServer.get("location").getAsString());
        assertEquals("Visit on Monday", onServer.get("comments").getAsString());
    }

    @Test
    public void offlineEditIsSavedAndQueued() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, which sends the save down the
        // offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        editLead9001();
        assertEquals("Saved Offline", ShadowToast.getTextOfLatestToast());
        assertEquals(SalesLeadActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Qualified", storedLead(app).getStatus());
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        List<OfflineForm> queued = db.getJsonFiles();
        db.close();
        // The last row is taken as this edit's row, so the check relies on getJsonFiles listing
        // rows oldest first.
        OfflineForm row = queued.get(queued.size() - 1);
        // The queued row is named by form type and customer name, joined by a colon.
        assertEquals("Sale Lead:Peter Otieno", row.getName());
        // The queued JSON holds the same three values that the online path sends to the server,
        // under the same keys.
        JSONObject json = new JSONObject(row.getJson());
        assertEquals("Qualified", json.getString("status"));
        assertEquals("Visit on Monday", json.getString("comments"));
        assertEquals("Westlands", json.getString("location"));
    }
}
