/*
 * Drives the login screen end to end against the harness's fake server, then checks where the app
 * goes next and what login leaves behind in the encrypted database, the default preferences and
 * the sync account. Each test logs in through AppHarness helpers: `logIn` returns the intent of
 * the screen started afterwards, `type` fills the form and clicks login, and `query` reads one
 * value from the SQLCipher database. The maps and lists from `serverState` are live. Editing a
 * user there changes how the server answers the next login in the same test.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.provider.DatabaseManager;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.PrefUtils;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends AppHarness {

    @Test
    public void loginStoresSessionAndDataThenOpensClockIn() throws Exception {
        // A first login of this user is expected to open FormsActivity carrying form 1001, the
        // clock-in form named in the test.
        Intent next = logIn("jdoe", "sales2024");
        assertEquals(FormsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("formId"));

        // After one login the token map holds the token just issued. The same string must then
        // match the user row, the preferences and the account.
        Map<String, ?> tokens = serverState("tokens");
        String token = tokens.keySet().iterator().next();
        // Joining the columns with '|' checks the whole user row in one assertion, since `query`
        // returns a single string.
        assertEquals("42|jdoe|jane.doe@example.com|" + token, query("select user_id || '|' || loginname || '|' "
                + "|| email || '|' || access_token from tbluser"));
        assertEquals("42", PrefUtils.getUserId(app));
        assertEquals("jdoe", PrefUtils.getUsername(app));
        assertEquals(token, PrefUtils.getUserToken(app));
        assertEquals("jdoe", AccountUtils.getSyncAccount(app).name);
        assertEquals(token, AccountUtils.getAuthToken(app));
        Map<String, ?> prefs = PreferenceManager.getDefaultSharedPreferences(app).getAll();
        // Reads the raw default-preference keys that are not covered by the PrefUtils getters,
        // joined so that one comparison covers all four.
        assertEquals("sales2024|42|jdoe|ae", prefs.get("currentUserPassword") + "|" + prefs.get("userId")
                + "|" + prefs.get("userName") + "|" + prefs.get("userType"));
        // Forms of the user, its customers 5001-5003 plus lead 9002's new customer 5101, its leads.
        assertEquals("5", query("select count(*) from tblform"));
        // `group_concat` over an ordered subquery gives a fixed comma-separated id list to compare
        // against.
        assertEquals("5001,5002,5003,5101", query("select group_concat(customer_id) from "
                + "(select customer_id from tblcustomer order by customer_id)"));
        assertEquals("9001,9002", query("select group_concat(salelead_id) from "
                + "(select salelead_id from tblsalelead order by salelead_id)"));
    }

    @Test
    public void secondLoginOnTheClockedInDayOpensMainScreenOnly() {
        open(logIn("jdoe", "sales2024")); // the clock-in form records the day as it opens
        // The same user logging in again on the day already clocked in is sent to MainActivity
        // instead of the clock-in form.
        assertEquals(MainActivity.class.getName(), logIn("jdoe", "sales2024").getComponent().getClassName());
        // Nothing else follows once the background work is done (no second download, no clock-in).
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until every task handed to AsyncTask's shared pool has finished and the main
        // looper is idle. Only then does an empty next-activity slot show that nothing starts
        // late.
        waitFor(() -> tasks.getCompletedTaskCount() == tasks.getTaskCount() && shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badInputIsRefusedAndAWrongPasswordGetsTheServerMessage() throws Exception {
        Activity login = start(LoginActivity.class, new Intent());
        // An empty password is refused with the field-level message before any GPS or network
        // check.
        type(login, "jdoe", "");
        assertTrue(texts(login).contains("Please enter username and password"));
        // A semicolon in the username trips the invalid-characters check.
        type(login, "jdoe;", "sales2024");
        assertTrue(texts(login).contains(login.getString(R.string.error_invalid_characters)));

        // GPS is checked before the network: with it off, the settings prompt appears instead of a
        // login request.
        setGps(false);
        type(login, "jdoe", "sales2024");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is not enabled. Do you want to go to the settings menu?", shadowOf(alert).getMessage());
        alert.dismiss();
        setGps(true);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network simulates being offline. The saved NetworkInfo is restored
        // afterwards so the remaining steps reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(login, "jdoe", "sales2024");
        assertTrue(texts(login).contains(login.getString(R.string.error_no_internet_login)));
        // An empty token map shows that the offline attempt never reached the server.
        assertTrue(((Map<?, ?>) serverState("tokens")).isEmpty());
        shadowOf(cm).setActiveNetworkInfo(online);

        type(login, "jdoe", "wrong");
        // The server's reply arrives asynchronously, so the test waits for its message. The next
        // line checks that the progress dialog was closed on failure.
        waitFor(() -> texts(login).contains("Invalid username or password"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<JsonObject> users = serverState("users");
        // Changing the user's status_id to "3" in live server state makes the next login come back
        // as a blocked account.
        users.get(0).addProperty("status_id", "3");
        type(login, "jdoe", "sales2024");
        waitFor(() -> texts(login).contains(login.getString(R.string.error_account_blocked)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Putting status_id back to "1" lets the identical login succeed and reach the clock-in
        // form.
        users.get(0).addProperty("status_id", "1");
        type(login, "jdoe", "sales2024");
        assertEquals(FormsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Fills both login fields and clicks the button, so each call is one login attempt that the
     * caller then checks on screen.
     */
    private static void type(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(() -> true);
    }

    /**
     * Opens the database with the stored passphrase and returns column 0 of the first row. Callers
     * pass aggregate or single-row selects, so that row is present. The finally block closes the
     * database through DatabaseManager even when the query throws, keeping opens and closes
     * paired.
     */
    private String query(String sql) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(PrefUtils.getPassphrase(app));
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getString(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
