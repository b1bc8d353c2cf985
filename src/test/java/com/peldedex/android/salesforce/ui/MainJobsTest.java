/*
 * Exercises the main screen reached after login and the screens it leads to: the menu list,
 * toolbar items and navigation drawer, and the refresh, clock-out, log-out, settings and
 * knowledge-base jobs. Before each test, `openMain` completes the first login's clock-in form and
 * starts MainActivity, so the database holds the login download and the "clocking" preference is
 * set. Drawer entries are reached by index through the harness's `drawer` helper, and the tests
 * pin what each index does: 0 menu, 1 refresh, 2 settings, 3 clock-out, 4 knowledge base, and 5
 * (from settings) posted forms. Started intents are reduced to bare class names for comparison.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.MainMenuFragment;
import com.peldedex.android.salesforce.fragments.PostedFormsFragment;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.model.SaleReport;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs reached from the main screen after logging in (J5, J7 to J11). */
public class MainJobsTest extends AppHarness {
    /**
     * The main screen created for each test. Some tests replace it with a fresh instance when they
     * need a second pass.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        // The clock-in form records today's clock-in; saving it opens the main screen.
        open(logIn("jdoe", "sales2024"));
        // Started explicitly, because `open` above is used only to save the clock-in form and its
        // result is dropped.
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    @Test
    public void menuRowsEditButtonOptionsAndDrawerOpenTheirScreens() {
        ListView rows = main.findViewById(R.id.listView);
        // `populateItems` lays out the rows so that `getChildAt` returns real views for the clicks
        // below.
        shadowOf(rows).populateItems();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row click is followed at once by reading the started intent, so `opened`
            // records screens in row order.
            rows.performItemClick(rows.getChildAt(i), i, i);
            opened.add(nextName());
        }
        assertEquals(Arrays.asList("SavedDataActivity", "FormsActivity", "SalesProcessingActivity",
                "SalesLeadActivity", "ProfiledCustomersActivity", "SaleReportActivity"), opened);
        main.findViewById(R.id.buttonedit).performClick();
        // The edit button is expected to open form 101.
        assertEquals("101", nextStarted().getStringExtra("formId"));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals("SettingActivity", nextName());
        drawer(main, 2);
        assertEquals("SettingActivity", nextName());
        drawer(main, 4);
        assertEquals("KnowledgeBaseActivity", nextName());
        // Drawer item 0 swaps the container's fragment instead of starting an activity. Idling the
        // main looper lets the transaction commit, and comparing against the earlier fragment
        // proves it was replaced, not reused.
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.container);
        drawer(main, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment after = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(after instanceof MainMenuFragment && after != before);
    }

    @Test
    public void refreshReplacesLocalDataWithTheServers() {
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        // Clearing the forms and inserting a customer with id 1, which the server does not hold,
        // makes both a restored form list and the stray's absence visible. Together they prove
        // refresh replaces local data rather than merging into it.
        db.deleteForms();
        Customer stray = new Customer();
        stray.setId(1);
        stray.setCustomername("Stray");
        db.insertCustomer(stray);
        db.close();
        drawer(main, 1);
        // Refresh reports success by showing "OK", so the test waits for that text before reading
        // the database.
        waitFor(() -> texts(main).contains("OK"));
        db = new SalesForceDatabase(app).open();
        // TreeSets sort the ids, so their `toString` output has a fixed order to compare.
        TreeSet<Integer> forms = new TreeSet<>(), customers = new TreeSet<>(), leads = new TreeSet<>(), sales = new TreeSet<>();
        for (Form f : db.getForms()) forms.add(f.getFormId());
        for (Customer c : db.getAllCustomer()) customers.add(c.getId());
        for (SaleLead l : db.getAllLeads()) leads.add(l.getId());
        for (SaleReport s : db.getAllSaleReport()) sales.add(s.getId());
        Customer fromLead = db.getCustomerById(5101);
        db.close();
        assertEquals("[101, 102, 1001, 2001, 10988]", forms.toString());
        assertEquals("[5001, 5002, 5003, 5101]", customers.toString());
        assertEquals("[9001, 9002]", leads.toString());
        assertEquals("[7001, 7002, 7003]", sales.toString());
        // Customer 5101 was created from a lead, and its assigned-to field is expected to carry
        // the user's full name.
        assertEquals("Jane Doe", fromLead.getAssignedto());
    }

    @Test
    public void refreshOfflineKeepsLocalDataAndAsksForTheNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drawer(main, 1);
        waitFor(() -> texts(main).contains(main.getString(R.string.connection_message)));
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        // With no network, the counts stay at what login downloaded: 5 forms and 4 customers.
        assertEquals(5, db.getForms().size());
        assertEquals(4, db.getAllCustomer().size());
        db.close();
    }

    @Test
    public void clockOutFromMenuAndDrawerRecordsItAndOpensLogin() throws Exception {
        // The clock-in saved in `openMain` leaves a "clocking" preference, and clocking out must
        // remove it.
        assertNotNull(prefs().getString("clocking", null));
        shadowOf(main).clickMenuItem(R.id.action_clockout);
        assertEquals("LoginActivity", nextName());
        assertNull(prefs().getString("clocking", null));
        // A new main screen is started so the drawer path can be exercised as a second clock-out.
        main = start(MainActivity.class, new Intent(app, MainActivity.class));
        drawer(main, 3);
        assertEquals("LoginActivity", nextName());
        List<JsonObject> clockouts = serverState("clockouts");
        // One clock-out is posted per path, so two reach the server, and each carries the
        // logged-in user's id.
        assertEquals(2, clockouts.size());
        assertEquals(42, clockouts.get(0).get("user_id").getAsInt());
    }

    @Test
    public void clockOutFromTheDrawerOverPostedFormsOpensLogin() throws Exception {
        // With the posted-forms view in the container, drawer item 3 must still clock out and open
        // login, posting exactly once.
        postedForms(main);
        drawer(main, 3);
        assertEquals("LoginActivity", nextName());
        assertNull(prefs().getString("clocking", null));
        assertEquals(1, ((List<?>) serverState("clockouts")).size());
    }

    @Test
    public void settingsDrawerItemsAreCarriedOutOnTheMainScreen() throws Exception {
        drawer(main, 2);
        Activity settings = open(nextStarted());
        // Drawer item 5 on the settings screen opens MainActivity showing PostedFormsFragment. The
        // test waits for a known posted form to be listed.
        drawer(settings, 5);
        MainActivity posted = (MainActivity) open(nextStarted());
        assertTrue(posted.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PostedFormsFragment);
        waitFor(() -> texts(posted).contains("Quote - 4217000"));
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        // Forms are deleted so that the refresh started from settings is observable as 5 forms
        // coming back.
        db.deleteForms();
        db.close();
        drawer(settings, 1);
        MainActivity refreshed = (MainActivity) open(nextStarted());
        waitFor(() -> texts(refreshed).contains("OK"));
        db = new SalesForceDatabase(app).open();
        assertEquals(5, db.getForms().size());
        db.close();
        // Clock-out chosen in settings goes through a main screen, which then opens login, and
        // posts one clock-out.
        drawer(settings, 3);
        open(nextStarted());
        assertEquals("LoginActivity", nextName());
        assertEquals(1, ((List<?>) serverState("clockouts")).size());
    }

    @Test
    public void clockOutPromptsForGpsThenForNetwork() {
        setGps(false);
        // With GPS off, clock-out stops at the GPS alert. Once GPS is back but the network is
        // gone, it shows the connection message instead.
        drawer(main, 3);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        setGps(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drawer(main, 3);
        waitFor(() -> texts(main).contains(main.getString(R.string.connection_message)));
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        // Log-out deletes the user row and blanks the account's auth token, but keeps the
        // downloaded forms.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertEquals("LoginActivity", nextName());
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        assertNull(db.getUser());
        assertEquals(5, db.getForms().size());
        db.close();
        assertEquals("", AccountUtils.getAuthToken(app));
    }

    @Test
    public void settingsRowsOpenChangePasswordAndMyAccount() {
        drawer(main, 2);
        Activity settings = open(nextStarted());
        ListView rows = settings.findViewById(android.R.id.list);
        shadowOf(rows).populateItems();
        // Settings row 0 opens ResetPasswordActivity with type 2. Row 1 fetches the account
        // details and shows them in place.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent change = nextStarted();
        assertEquals("ResetPasswordActivity", name(change));
        assertEquals(2, change.getIntExtra("type", -1));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        waitFor(() -> texts(settings).contains("Jane Doe"));
        // Location and manager fields are expected in upper case.
        assertTrue(texts(settings).containsAll(Arrays.asList("NAIROBI", "CENTRAL", "JOHN ROE")));
    }

    @Test
    public void knowledgeBaseOpensItsPageOnline() {
        drawer(main, 4);
        Activity kb = open(nextStarted());
        Intent page = nextStarted();
        // Online, the knowledge base hands its page to a VIEW intent and finishes itself.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("https://portal.example/"));
        assertTrue(kb.isFinishing());
    }

    @Test
    public void knowledgeBaseSaysSoOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drawer(main, 4);
        Activity kb = open(nextStarted());
        // Offline, it shows the no-network toast and stays open.
        assertEquals(kb.getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(kb.isFinishing());
    }

    @Test
    public void settingsAndKnowledgeBaseShowOneScreenAfterARotation() {
        // Offline the knowledge base screen stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (Class<? extends FragmentActivity> type : Arrays.asList(SettingActivity.class, KnowledgeBaseActivity.class)) {
            // `recreate` stands in for a rotation. Exactly one fragment afterwards shows the
            // restored activity did not add a second copy. The type name is the assertion message,
            // so a failure names the screen.
            FragmentActivity rotated = Robolectric.buildActivity(type, new Intent(app, type)).setup().recreate().get();
            assertEquals(type.getSimpleName(), 1, rotated.getSupportFragmentManager().getFragments().size());
        }
    }

    private String nextName() {
        return name(nextStarted());
    }

    private static String name(Intent intent) {
        // The greedy regex strips everything up to the last dot, so
        // "com.peldedex.android.salesforce.ui.SettingActivity" becomes "SettingActivity".
        return intent.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    private android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
