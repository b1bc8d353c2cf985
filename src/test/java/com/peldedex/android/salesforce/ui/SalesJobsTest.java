/*
 * Covers the sales screens opened from the main menu (sales processing, sales leads, profiled
 * customers and the sale report) using the data the fake server hands out at login. Tests log in,
 * reach a screen through `fromMenu`, drive search through the toolbar's SearchView, and tap list
 * rows through Robolectric shadows. Server lists from `serverState` are edited in place and then
 * pulled with DataUtil downloads, to show that an already-open list reloads. The report's date
 * pickers are driven by `pick`, and `assertRefused` checks that a bad range leaves the list
 * untouched.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.model.SaleReport;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.TagsBinder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J17, J19, J20: the sales screens of the main menu, on the data downloaded at login. */
public class SalesJobsTest extends AppHarness {

    @Test
    public void salesProcessingOpensForm102ForTheCustomerAndNavigateReachesIt() {
        logIn("jdoe", "sales2024");
        Activity screen = fromMenu(R.string.sales_processing);
        // Login's download gives the processing screen 4 customers. Searching "acme" must leave
        // exactly one.
        assertEquals(4, rows(screen, R.id.customers_list).getCount());
        searchAndTapTheOneRow(screen, R.id.customers_list, "acme");
        Activity form = open(nextStarted());
        waitFor(() -> texts(form).contains("Acme Ltd"));
        assertTrue(texts(form).contains("Sales Processing"));

        // Toolbar item id 2 is the navigate action. It starts form 102 for customer 5001 and
        // finishes the form screen.
        menu(form).performIdentifierAction(2, 0);
        Intent navigate = nextStarted();
        assertEquals("102", navigate.getStringExtra("formId"));
        assertEquals(5001, navigate.getIntExtra("customerid", 0));
        assertTrue(form.isFinishing());
    }

    @Test
    public void salesLeadOpensPrefilledForm2001AndSavingRemovesIt() throws Exception {
        logIn("jdoe", "sales2024");
        Activity screen = fromMenu(R.string.sales_leads);
        ListView shown = rows(screen, R.id.listView);
        assertEquals(2, shown.getCount());
        // Each badge keeps the color of its own title.
        for (int i = 0; i < 2; i++) {
            // The badge color is derived from each lead's business name through
            // `TagsBinder.generateColor`, not from the row position.
            TextView badge = shown.getChildAt(i).findViewById(R.id.listLabelTv);
            assertEquals(TagsBinder.generateColor(((SaleLead) shown.getItemAtPosition(i)).getBusinessname()),
                    ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        }
        // A new lead on the server, fetched as the sync does: the open list reloads.
        List<JsonObject> leads = serverState("leads");
        // `deepCopy` keeps the added lead from sharing its JSON object with the first one, so the
        // new id and name change only the copy.
        JsonObject lead = leads.get(0).deepCopy();
        lead.addProperty("lead_id", 9004);
        lead.addProperty("businessname", "Baraka Traders");
        leads.add(lead);
        assertEquals("OK", DataUtil.downloadLead(app));
        // Advancing the main looper by a second lets the list's reload run after the download,
        // taking the count from 2 to 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, rows(screen, R.id.listView).getCount());

        searchAndTapTheOneRow(screen, R.id.listView, "lake");
        Activity form = open(nextStarted());
        waitFor(() -> texts(form).contains("Lakeview Bakery"));
        ArrayList<View> status = new ArrayList<>();
        // The status field is located through its content description and set to "Won".
        form.getWindow().getDecorView().findViewsWithText(status, "251650", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((EditText) status.get(0)).setText("Won");
        form.findViewById(R.id.btnSave).performClick();
        // Saving goes back to MainActivity, and the won lead no longer appears in the reopened
        // list, leaving 2 rows.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        Activity after = fromMenu(R.string.sales_leads);
        assertEquals(2, rows(after, R.id.listView).getCount());
        assertFalse(texts(after).contains("Lakeview Bakery"));
    }

    @Test
    public void profiledCustomerOpensForm101AndAddStartsABlankOne() {
        logIn("jdoe", "sales2024");
        Activity screen = fromMenu(R.string.my_profiled_customers);
        assertEquals(3, rows(screen, R.id.customers_list).getCount());
        // "ar" narrows the 3 profiled customers to 2, and an empty query restores all 3.
        search(screen, "ar");
        assertEquals(2, rows(screen, R.id.customers_list).getCount());
        search(screen, "");
        assertEquals(3, rows(screen, R.id.customers_list).getCount());
        searchAndTapTheOneRow(screen, R.id.customers_list, "cedar");
        Intent profile = nextStarted();
        // The "cedar" row opens the profile form for customer 5003.
        assertEquals(5003, profile.getIntExtra("customerid", 0));
        Activity form = open(profile);
        waitFor(() -> texts(form).contains("Cedar Clinic"));

        // The add button on the list screen starts a blank profile form: it shows the required
        // business-name label but not the previous customer's name.
        screen.findViewById(R.id.fab_edit).performClick();
        Activity blank = open(nextStarted());
        waitFor(() -> texts(blank).contains("Business name *"));
        assertFalse(texts(blank).contains("Cedar Clinic"));
    }

    @Test
    public void saleReportListsLatestSalesAndSearchesADateRange() {
        logIn("jdoe", "sales2024");
        Activity screen = fromMenu(R.string.sales_report);
        // Login downloads no reports: the header row alone until the sync brings them.
        assertEquals(1, rows(screen, R.id.list_report).getCount());
        assertEquals("OK", DataUtil.downloadReport(app));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = rows(screen, R.id.list_report);
        assertEquals(4, list.getCount());
        assertEquals("2025-04-01", ((SaleReport) list.getItemAtPosition(1)).getSaledate());
        // Recycled rows take the color of their new position: the header's alone is colored.
        int plain = textColor(list.getAdapter().getView(1, null, list));
        View header = list.getAdapter().getView(0, null, list);
        int colored = textColor(header);
        assertTrue(plain != colored);
        View row = list.getAdapter().getView(2, header, list);
        assertEquals(plain, textColor(row));
        assertEquals(colored, textColor(list.getAdapter().getView(0, row, list)));

        pick(screen, R.id.etx_fdate, LocalDate.of(2025, 3, 1));
        // A to-date after today is refused.
        pick(screen, R.id.etx_tdate, LocalDate.now().plusDays(1));
        assertRefused(screen, list);
        // A valid range leaves the header plus two reports.
        pick(screen, R.id.etx_tdate, LocalDate.of(2025, 3, 31));
        screen.findViewById(R.id.btn_search).performClick();
        assertEquals(3, list.getCount());
        assertEquals("2025-03-05", ((SaleReport) list.getItemAtPosition(1)).getSaledate());
        // A from-date after the to-date is refused.
        pick(screen, R.id.etx_fdate, LocalDate.of(2025, 4, 1));
        assertRefused(screen, list);
    }

    @Test
    public void downloadsAfterLogOutSayErrorWithoutCrashing() {
        logIn("jdoe", "sales2024");
        // After the session is deleted, both downloads answer "Error" instead of throwing.
        DataUtil.deleteSession(app);
        assertEquals("Error", DataUtil.downloadLead(app));
        assertEquals("Error", DataUtil.downloadReport(app));
    }

    @Test
    public void listsAreEmptyBeforeTheFirstDownload() {
        // A first login goes to the password change and downloads nothing.
        logIn("mkamau", "welcome123");
        Activity processing = start(SalesProcessingActivity.class, new Intent());
        // Each empty-state view is shown when its list is empty.
        assertEquals(View.VISIBLE, processing.findViewById(R.id.txt_noleads).getVisibility());
        Activity leads = start(SalesLeadActivity.class, new Intent());
        assertEquals(View.VISIBLE, leads.findViewById(R.id.no_leads_tv).getVisibility());
        Activity profiled = start(ProfiledCustomersActivity.class, new Intent());
        assertEquals(View.VISIBLE, profiled.findViewById(R.id.no_result_tv).getVisibility());
    }

    private Activity fromMenu(int name) {
        Activity main = start(MainActivity.class, new Intent());
        ListView list = rows(main, R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // Menu rows are HashMaps keyed by "name". The matching row is tapped, and the activity
            // it started is opened and returned.
            if (app.getString(name).equals(((HashMap<?, ?>) list.getItemAtPosition(i)).get("name"))) {
                shadowOf(list).performItemClick(i);
            }
        }
        return open(nextStarted());
    }

    private static ListView rows(Activity activity, int id) {
        // `populateItems` refreshes the laid-out rows, so counts and child views reflect the
        // adapter's current data.
        ListView list = activity.findViewById(id);
        shadowOf(list).populateItems();
        return list;
    }

    private static int textColor(View reportRow) {
        return ((TextView) reportRow.findViewById(R.id.customername_tv)).getCurrentTextColor();
    }

    private static Menu menu(Activity activity) {
        // Search and navigate live on the activity's toolbar menu, so identifier actions are
        // performed on it.
        return ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
    }

    /** Searches the list, which must then hold one row, and taps that row. */
    private static void searchAndTapTheOneRow(Activity screen, int listId, String text) {
        search(screen, text);
        ListView list = rows(screen, listId);
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
    }

    /** Taps the search item and types the text into its field. */
    private static void search(Activity activity, String text) {
        menu(activity).performIdentifierAction(R.id.menu_search, 0);
        ((SearchView) menu(activity).findItem(R.id.menu_search).getActionView()).setQuery(text, false);
    }

    private static void pick(Activity activity, int field, LocalDate date) {
        activity.findViewById(field).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 3 from LocalDate is passed as 2. The
        // field is then expected to show the date in ISO form.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(date.toString(), ((EditText) activity.findViewById(field)).getText().toString());
    }

    private static void assertRefused(Activity screen, ListView list) {
        ListAdapter before = list.getAdapter();
        screen.findViewById(R.id.btn_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same adapter instance afterwards means no search result replaced the list. The error
        // text must also be shown.
        assertSame(before, list.getAdapter());
        assertTrue(texts(screen).contains("Invalid date range"));
    }
}
