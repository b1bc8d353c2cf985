/*
 * Drives forms built from server definitions end to end. It covers paging with visibility rules
 * and validation, keeping answers across Prev and Next, and attachments from the file picker,
 * gallery and camera. It also covers saving to the local database, uploading the record and its
 * file, creating and updating customer profiles, and the quote flow that opens a profile form.
 * Helpers find questions by content description, open a form and wait for its buttons, and click a
 * button and collect the texts and field errors shown. They also read the app's SQLite database
 * and the server state directly. settle advances the main looper and sleeps so background work can
 * post its results.
 */
package com.peldedex.android.salesforce.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.FormFragment;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.ui.gallery.GalleryActivity;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.PrefUtils;
import com.nononsenseapps.filepicker.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Forms from the server's definitions: fill, attach, save and upload, customer profile, quote. */
public class FormJobsTest extends AppHarness {

    /**
     * Runs before each test, so every form and list opens as the logged-in user.
     */
    @Before
    public void logInForForms() {
        logIn("jdoe", "sales2024");
    }

    @Test
    public void quoteFormPagesThroughRulesAndSkips() {
        // Quote forms open from the posted quote row in the main screen's drawer list.
        Activity form = openForm(quoteIntent());
        // Guardian name is shown only while question 109883 is at position 1, and it hides again
        // at position 2.
        assertFalse(texts(form).contains("Guardian name *"));
        choose(form, "109883", 1);
        assertTrue(texts(form).contains("Guardian name *"));
        choose(form, "109881", 1);
        type(form, "109882", "12345678");
        // With the guardian question shown but empty, Next stays on the page and reports it as
        // required.
        assertTrue(click(form, R.id.btnNext).contains("Guardian name cannot be empty \n"));
        choose(form, "109883", 2);
        assertFalse(texts(form).contains("Guardian name *"));
        // Hiding the guardian question also drops its required check, so Next reaches the page
        // with Quote reference.
        assertTrue(click(form, R.id.btnNext).contains("Quote reference *"));

        // Each row gives a question id, a value that breaks one rule, and the message expected.
        String[][] broken = {{"109885", "QT1234K", "Must have 8 characters"},
                {"109885", "XT12345K", "Must start with QT"}, {"109885", "QT123456", "Must end with K"},
                {"109886", "999", "Must be between 1000 and 50000"}, {"109887", "Ngong Lane", "Must contain Road"},
                {"109888", "NO", "Must be YES"},
                {"109889", "0733123456", "Contact phone must be a valid Safaricom Number"},
                {"109890", "jane@", "Contact e-mail must be contain valid Email "}};
        for (String[] rule : broken) {
            // Refilling every field with valid values first means each pass breaks exactly one
            // rule.
            fillQuotePage(form);
            type(form, rule[0], rule[1]);
            assertTrue(rule[2], click(form, R.id.btnSave).contains(rule[2]));
        }
        // Going back must show the first page with its earlier answer 12345678 still there.
        List<String> back = click(form, R.id.btnPrev);
        assertTrue(back.contains("12345678"));
        assertTrue(back.contains("NO"));
        click(form, R.id.btnNext);
        fillQuotePage(form);
        // 0722 numbers pass the phone rule and 0733 numbers fail it, and the rule still applies
        // after a Prev and Next round trip.
        type(form, "109889", "0733000111");
        assertTrue(click(form, R.id.btnSave).contains("Contact phone must be a valid Safaricom Number"));
    }

    @Test
    public void goingBackAPageKeepsEveryPagesAnswersAndChecks() {
        // Opens the customer profile form from the main screen's list row that shows that string.
        Activity form = openForm(listRow(start(MainActivity.class, new Intent()), R.id.listView,
                app.getString(R.string.customer_profile)));
        type(form, "231490", "Kilima Stores");
        click(form, R.id.btnNext);
        type(form, "231505", "0722555111");
        assertTrue(click(form, R.id.btnPrev).contains("Kilima Stores"));
        // Editing page one after Prev must replace the earlier answer in what gets uploaded.
        type(form, "231490", "Kilima Stores Ltd");
        click(form, R.id.btnNext);
        type(form, "231505", "0733000111");
        // Coming back to page two must still apply that page's phone check.
        assertTrue(click(form, R.id.btnSave).contains("Phone number must be a valid Safaricom Number"));
        type(form, "231505", "0722555111");
        type(form, "231560", "kilima@example.com");
        click(form, R.id.btnSave);

        // The upload is awaited through the server's records, found by form id 101.
        waitFor(() -> record(101) != null);
        assertEquals("Kilima Stores Ltd", answer(record(101), 231490));
        assertEquals("0722555111", answer(record(101), 231505));
        assertEquals("kilima@example.com", answer(record(101), 231560));
        // group_concat over every row for the question shows that only one answer row is stored,
        // holding the corrected value, and not one row per visit.
        assertEquals(Arrays.asList("0722555111"), row("select group_concat(answer) from tblanswer where question_id=231505"));
    }

    @Test
    public void attachButtonSetsFileFromPickerGalleryAndCamera() throws Exception {
        Activity form = openForm(salesIntent());
        File pdf = file("order.pdf", null);
        File photo = file("shop.jpg", Bitmap.CompressFormat.JPEG);
        File shot = file("IMG_20260101_100000.jpg", Bitmap.CompressFormat.JPEG);

        // The attach dialog's positive, negative and neutral buttons start the file picker, the
        // gallery and the camera, in that order.
        Intent picker = attach(form, "241750", DialogInterface.BUTTON_POSITIVE);
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker returns the file as a URI in the intent's data.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertAttached(form, "241750", pdf);

        Intent gallery = attach(form, "241750", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery returns a list of paths under PHOTOS, and its single path is what gets
        // attached.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("PHOTOS", new ArrayList<>(Arrays.asList(photo.getPath()))));
        assertAttached(form, "241750", photo);

        Intent camera = attach(form, "241750", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera result comes back with request code 101, and the file path and question id
        // arrive as extras instead of RESULT_OK with data.
        shadowOf(form).receiveResult(camera, 101,
                new Intent().putExtra("value", shot.getPath()).putExtra("questionId", 241750L));
        assertAttached(form, "241750", shot);
    }

    @Test
    public void saveWritesRowsUploadsDocumentThenFormAndOpensMain() throws Exception {
        Activity form = openForm(salesIntent());
        File shot = file("IMG_20260101_110000.jpg", Bitmap.CompressFormat.JPEG);
        byte[] photo = Files.readAllBytes(shot.toPath());
        Intent camera = attach(form, "241750", DialogInterface.BUTTON_NEUTRAL);
        shadowOf(form).receiveResult(camera, 101,
                new Intent().putExtra("value", shot.getPath()).putExtra("questionId", 241750L));
        choose(form, "241730", 2);
        type(form, "241740", "12345");
        // A five-character answer to 241740 breaks its length rule, so Save stays on the form and
        // shows the rule's message.
        assertTrue(click(form, R.id.btnSave).contains("Must have fewer than 4 characters"));
        type(form, "241740", "3");
        // The sent times carry whole seconds only, so this is cut to seconds too; a time sent in
        // the same second as before then does not count as earlier.
        LocalDateTime before = LocalDateTime.now().withNano(0);
        click(form, R.id.btnSave);

        // A valid save goes straight to the main screen, and the success toast appears once the
        // upload has finished.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> "Form submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
        LocalDateTime after = LocalDateTime.now();
        JsonObject record = record(102);
        // The record is sent for the current customer, 5001, the row picked in Sales processing.
        assertEquals("5001", record.get("customer_id").getAsString());
        for (String time : new String[] {"starttime", "endtime"}) {
            // The server gets times as year-month-day hour:minute:second without zero padding, and
            // the single-letter pattern parses both one- and two-digit fields.
            LocalDateTime sent = LocalDateTime.parse(record.get(time).getAsString(), DateTimeFormatter.ofPattern("yyyy-M-d H:m:s"));
            assertFalse(time + " " + sent, sent.isBefore(before) || sent.isAfter(after));
        }
        assertEquals("3", answer(record, 241740));
        assertEquals("CLOUD HOSTING", answer(record, 241730));
        // The attachment's answer is the name the server stored the photo under, and that .jpg
        // must hold exactly the bytes captured.
        Path saved = ((Path) serverState("files")).resolve(answer(record, 241750) + ".jpg");
        assertTrue(Arrays.equals(photo, Files.readAllBytes(saved)));
        assertEquals(Arrays.asList("1"), row("select count(*) from tblrespondent_survey where form_id=102"));
        assertEquals(Arrays.asList("3"), row("select answer from tblanswer where question_id=241740"));
        // After a successful upload, the local file and document tables must both be empty.
        assertEquals(Arrays.asList("0", "0"), row("select (select count(*) from tblfile), (select count(*) from tbldocument)"));
    }

    @Test
    public void customerProfileMatchesCreatesOrUpdatesTheCustomerRow() {
        // Customer 5001 is made current so that the edit button has a customer to open.
        PrefUtils.setCustomerId(app, 5001);
        Activity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.buttonedit).performClick();
        Activity form = openForm(nextStarted());
        type(form, "231490", "Mo");
        // A two-letter name fails the minimum length rule and keeps the form on page one.
        assertTrue(click(form, R.id.btnNext).contains("Must have more than 2 characters"));
        type(form, "231490", "Baraka Traders");
        type(form, "231500", "Grace Mwangi");
        saveProfile(form, "0722555000");
        // Although editing started from customer 5001, this save leaves 5002 as the current
        // customer.
        assertEquals(5002, PrefUtils.getCustomerId(app));
        assertEquals(Arrays.asList("Grace Mwangi", "0722555000"),
                row("select contactname, phone from tblcustomer where customer_id=5002"));

        // The second profile comes from the main list and the third from the profiled customers
        // list. The third must update 5001 in place, keeping its name and document id while
        // replacing the contact.
        form = openForm(listRow(main, R.id.listView, app.getString(R.string.customer_profile)));
        type(form, "231490", "Zuri Salon");
        type(form, "231500", "Ann Njeri");
        type(form, "231570", "A1234567");
        saveProfile(form, "0722555001");
        // The row is looked up by whatever id is current after the save, not by a fixed one.
        assertEquals(Arrays.asList("Zuri Salon", "Ann Njeri", "A1234567", "1"), row(
                "select customername, contactname, docid, type_id from tblcustomer where customer_id=" + PrefUtils.getCustomerId(app)));

        form = openForm(listRow(start(ProfiledCustomersActivity.class, new Intent()), R.id.customers_list, "Acme Ltd"));
        // A profile opened from the profiled customers list is prefilled with that customer's
        // stored contact.
        assertTrue(texts(form).contains("Peter Otieno"));
        type(form, "231500", "Mary Wanjiru");
        saveProfile(form, "0722100100");
        assertEquals(Arrays.asList("Acme Ltd", "Mary Wanjiru", "12345678"),
                row("select customername, contactname, docid from tblcustomer where customer_id=5001"));
    }

    @Test
    public void customerRowsKeepTheNationalIdApartFromTheBusinessNumber() {
        // Customer 5002 is expected to exist already, with no national id and with a business
        // number.
        assertEquals(Arrays.asList(null, "BN-2002"),
                row("select nationalid, businessno from tblcustomer where customer_id=5002"));
        ContentValues id = new ContentValues();
        id.put("nationalid", "23456789");
        // The national id is set through the provider, not the form, so the profile save must
        // carry it over unchanged.
        app.getContentResolver().update(Uri.withAppendedPath(SalesForceContract.Customers.CONTENT_URI, "5002"), id, null, null);
        // The form opens after the provider update, so it sees the new national id.
        Activity form = openForm(listRow(start(ProfiledCustomersActivity.class, new Intent()), R.id.customers_list, "Baraka Traders"));
        type(form, "231500", "Grace Njoki");
        saveProfile(form, "0722200200");
        assertEquals(Arrays.asList("Grace Njoki", "23456789", "BN-2002"),
                row("select contactname, nationalid, businessno from tblcustomer where customer_id=5002"));
    }

    @Test
    public void quoteLooksUpTheIdAndOpensTheProfileForm() throws Exception {
        Activity form = openForm(quoteIntent());
        choose(form, "109881", 1);
        type(form, "109882", "12345");
        choose(form, "109883", 2);
        // A five-character id fails the more-than-five rule, and the eight-character id typed next
        // passes.
        assertTrue(click(form, R.id.btnNext).contains("Must have more than 5 characters"));
        type(form, "109882", "12345678");
        click(form, R.id.btnNext);
        fillQuotePage(form);
        // Question 412500 takes an attachment on the quote's second page.
        Intent camera = attach(form, "412500", DialogInterface.BUTTON_NEUTRAL);
        File shot = file("IMG_20260101_120000.jpg", Bitmap.CompressFormat.JPEG);
        shadowOf(form).receiveResult(camera, 101,
                new Intent().putExtra("value", shot.getPath()).putExtra("questionId", 412500L));
        click(form, R.id.btnSave);

        // Saving the quote starts the profile form instead of the main screen.
        Intent profile = nextStarted();
        // Question 412500 keeps its extra attachments as page-3 answers.
        assertEquals(Arrays.asList(shot.getPath()), row("select answer from tbltemp where question_id=412500 and page_id=3"));
        assertEquals("101", profile.getStringExtra("formId"));
        assertEquals("5001", profile.getStringExtra("current"));
        // The quote's id answer is written into form 101's stored JSON, and the opened profile
        // shows it.
        assertTrue(row("select json from tblform where form_id=101").get(0).contains("\"answer\":\"12345678\""));
        assertTrue(texts(openForm(profile)).contains("12345678"));
    }

    @Test
    public void quoteSendsTheNumberCorrectedAfterPrev() {
        Activity form = openForm(quoteIntent());
        choose(form, "109881", 2);
        type(form, "109882", "P7777777");
        choose(form, "109883", 2);
        click(form, R.id.btnNext);
        fillQuotePage(form);
        // Going back and changing the id after page two has been filled must replace the first
        // value.
        click(form, R.id.btnPrev);
        type(form, "109882", "P9988776");
        click(form, R.id.btnNext);
        fillQuotePage(form);
        click(form, R.id.btnSave);

        // The profile JSON must hold the value typed after going back, not the first one.
        assertEquals("101", nextStarted().getStringExtra("formId"));
        String profile = row("select json from tblform where form_id=101").get(0);
        assertTrue(profile, profile.contains("\"answer\":\"P9988776\""));
    }

    /** The earlier quote's row in the drawer's Posted forms. */
    private Intent quoteIntent() {
        Activity main = start(MainActivity.class, new Intent());
        // Shows the posted forms before the Quote row is searched for.
        postedForms(main);
        return listRow(main, R.id.listView, "Quote");
    }

    /** The customer's row in Sales processing. */
    private Intent salesIntent() {
        return listRow(start(SalesProcessingActivity.class, new Intent()), R.id.customers_list, "Acme Ltd");
    }

    /** Goes to a profile's second page, gives the phone, saves and waits until the server has the record. */
    private void saveProfile(Activity form, String phone) {
        // Counting the records first lets the wait end on any new record instead of on a
        // particular form id.
        int before = records().size();
        click(form, R.id.btnNext);
        type(form, "231505", phone);
        click(form, R.id.btnSave);
        nextStarted();
        waitFor(() -> records().size() > before);
    }

    private void fillQuotePage(Activity form) {
        // Values that pass every rule on the quote's second page; tests overwrite one field after
        // calling this.
        type(form, "109885", "QT12345K");
        type(form, "109886", "20000");
        type(form, "109887", "Ngong Road");
        type(form, "109888", "YES");
        type(form, "109889", "0722123456");
        type(form, "109890", "jane@example.com");
    }

    /** Opens the form the intent names and waits until its questions are built. */
    private static Activity openForm(Intent intent) {
        Activity form = open(intent);
        // A form shows Next while further pages follow and Save on its last page, so either button
        // being shown means the questions are built.
        waitFor(() -> form.findViewById(R.id.btnNext).isShown() || form.findViewById(R.id.btnSave).isShown());
        settle();
        return form;
    }

    private static void settle() {
        // Fifteen rounds each advance the main looper by 100 ms and then sleep 20 ms of real time.
        // That gives 1.5 s of looper time, so results posted by background threads run in a later
        // round.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static View question(Activity form, String id) {
        ArrayList<View> found = new ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(found, id, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            // findViewsWithText matches by substring, so 109881 would also find a description
            // 1098810. Only a view whose whole description equals the id is returned.
            if (id.contentEquals(view.getContentDescription())) {
                return view;
            }
        }
        // Unlike the nullable helper in ClockInJobTest, this throws, so a missing question fails
        // at once.
        throw new AssertionError("no question " + id);
    }

    private static void type(Activity form, String id, String text) {
        ((EditText) question(form, id)).setText(text);
    }

    private static void choose(Activity form, String id, int position) {
        ((Spinner) question(form, id)).setSelection(position);
        // Settling after a selection lets the rules that show or hide questions run before the
        // next step.
        settle();
    }

    /** Clicks a form button, which must be shown; returns the texts shown then (Snackbar included) and field errors. */
    private static List<String> click(Activity form, int button) {
        // Asserting the button is shown catches a test that is not on the page it expects.
        assertTrue(form.findViewById(button).isShown());
        form.findViewById(button).performClick();
        // Five 60 ms looper steps let validation and any Snackbar appear before the texts are
        // read.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        }
        List<String> shown = texts(form);
        // linear_container holds one group per question, so field errors are read two levels down.
        // They are not among the plain texts, so each one is added separately.
        ViewGroup fields = form.findViewById(R.id.linear_container);
        for (int i = 0; i < fields.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) fields.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View field = row.getChildAt(j);
                if (field instanceof EditText && ((EditText) field).getError() != null) {
                    shown.add(((EditText) field).getError().toString());
                }
            }
        }
        settle();
        return shown;
    }

    /** Taps a question's attach button and one of the dialog's buttons; returns the screen asked for. */
    private Intent attach(Activity form, String id, int which) {
        question(form, id).performClick();
        // The latest dialog is the attach choice opened by tapping the question's button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next started activity is taken from the form's shadow, and its intent is what
        // receiveResult must answer.
        return shadowOf(form).getNextStartedActivity();
    }

    /** The form screen's FormFragment. */
    private static FormFragment formFragment(Activity form) {
        // The form fragment sits in container_details of FormsActivity, and the cast fails for any
        // other screen.
        return (FormFragment) ((FormsActivity) form).getSupportFragmentManager()
                .findFragmentById(R.id.container_details);
    }

    private static void assertAttached(Activity form, String id, File file) {
        settle();
        // The fragment's value for the question must be the file's path, and the button must read
        // Attached with an attachment-tagged view beside it.
        assertEquals(file.getPath(), formFragment(form).getValue(Long.parseLong(id)));
        View button = question(form, id);
        assertEquals("Attached", ((TextView) button).getText().toString());
        assertNotNull(((ViewGroup) button.getParent()).findViewWithTag("attachment"));
    }

    /** A real file in the app's external files dir: a small picture, or a few PDF bytes. */
    private File file(String name, Bitmap.CompressFormat format) throws Exception {
        // Files go in the app's external files directory, and their paths are what the form is
        // expected to keep as answers.
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A null format writes a minimal PDF header and trailer. Otherwise a 40 by 30 bitmap
            // is compressed at quality 90.
            if (format != null) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(format, 90, out);
            } else {
                out.write("%PDF-1.4\n%%EOF\n".getBytes());
            }
        }
        return file;
    }

    private Intent listRow(Activity screen, int listId, String text) {
        ListView list = screen.findViewById(listId);
        // populateItems turns the adapter's rows into child views so that they can be searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            // The first row containing the text anywhere is clicked with its position and adapter
            // id, and the intent it starts is returned.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // Calling performItemClick on the list runs the screen's item listener as a tap
                // would.
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return nextStarted();
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static Map<String, JsonObject> records() {
        // serverState throws a checked exception, so it is wrapped here and the helper fits inside
        // waitFor lambdas.
        try {
            return serverState("records");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject record(int formId) {
        for (JsonObject record : records().values()) {
            if (record.get("form_id").getAsInt() == formId) {
                return record;
            }
        }
        // Returns null until the record arrives, so it works as a waitFor condition.
        return null;
    }

    private static String answer(JsonObject record, long questionId) {
        for (com.google.gson.JsonElement q : record.getAsJsonArray("questions")) {
            if (q.getAsJsonObject().get("question_id").getAsLong() == questionId) {
                return q.getAsJsonObject().get("answer").getAsString();
            }
        }
        return null;
    }

    /** The first row of a query on the app's database, one string per column. */
    private List<String> row(String sql) {
        // The database file is opened read-only on its own connection and closed after each query.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("smeapp.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> row = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // An empty result gives an empty list, and SQL NULLs come back as null entries.
            if (cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
            }
        } finally {
            db.close();
        }
        return row;
    }

    @Test
    public void cameraPermissionDialogKeepsTheScreenAndOpensTheCamera() {
        // With camera permission denied at setup, the screen has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent(app, CameraActivity.class).putExtra("questionId", 241750L)).setup();
        CameraActivity camera = controller.get();
        // The permission dialog pauses the screen until the user answers it.
        controller.pause();
        // The grant happens while the screen is paused, as when the user accepts the system
        // dialog, and the result is delivered before resume.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        settle();
        // Once permission is granted, the screen must neither finish nor show the no-camera error.
        assertFalse(camera.isFinishing());
        assertFalse(texts(camera).contains(app.getString(R.string.error_no_camera)));
    }

    @Test
    public void cameraZoomInStopsAtTheMaximum() {
        // The camera parameters are set before the screen opens the camera: zoom supported, a
        // maximum of 3, starting at 0.
        Camera device = Camera.open();
        Camera.Parameters params = device.getParameters();
        params.set("zoom-supported", "true");
        params.set("max-zoom", "3");
        params.setZoom(0);
        device.release();
        CameraActivity camera = start(CameraActivity.class, new Intent(app, CameraActivity.class));
        ViewGroup zoom = camera.findViewById(R.id.zoomControls1);
        for (int i = 0; i < zoom.getChildCount(); i++) {
            // The zoom-in control is found by its resource entry name and clicked twice.
            if ("zoomIn".equals(app.getResources().getResourceEntryName(zoom.getChildAt(i).getId()))) {
                zoom.getChildAt(i).performClick();
                zoom.getChildAt(i).performClick();
            }
        }
        // Two clicks from 0 end at exactly 3, so zooming in is capped at max-zoom.
        assertEquals(3, params.getZoom());
    }

    @Test
    public void textQuestionsGetTheKeyboardOfTheirConstraint() {
        Activity form = openForm(listRow(start(MainActivity.class, new Intent()), R.id.listView,
                app.getString(R.string.customer_profile)));
        // Input types differ by question: capitalised words, all capitals, and on page two an
        // e-mail address.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                ((EditText) question(form, "231490")).getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                ((EditText) question(form, "231570")).getInputType());
        type(form, "231490", "Kilima Stores");
        // The e-mail question is on page two, so Next is needed before its input type can be read.
        click(form, R.id.btnNext);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) question(form, "231560")).getInputType());
    }

    @Test
    public void leadChoicesSetTheAnswerAndThePickedStatusIsKeptWhenTheFormOpensAgain() {
        // The lead row opens its form, and the same intent is reused later to reopen it.
        Intent lead = listRow(start(SalesLeadActivity.class, new Intent()), R.id.listView, "Lakeview Bakery");
        Activity form = openForm(lead);
        ViewGroup products = (ViewGroup) question(form, "251660");
        for (int i = 0; i < products.getChildCount(); i++) {
            // The products question is a group of clickable text views, and clicking the one
            // reading CLOUD HOSTING sets the answer.
            if ("CLOUD HOSTING".equals(((TextView) products.getChildAt(i)).getText().toString())) {
                products.getChildAt(i).performClick();
            }
        }
        assertEquals("CLOUD HOSTING", formFragment(form).getValue(251660));
        AutoCompleteTextView status = (AutoCompleteTextView) question(form, "251650");
        // A separate ListView holding the field's adapter is passed as the parent. The listener
        // can then be called at position 3 without opening the dropdown.
        ListView dropdown = new ListView(form);
        dropdown.setAdapter(status.getAdapter());
        status.setText("QUALIFIED", false);
        status.getOnItemClickListener().onItemClick(dropdown, null, 3, 3);
        // Emptying the business name makes Save refuse. Reopening the same lead must still show
        // the picked status, both in the field and in the fragment.
        type(form, "251520", "");
        assertTrue(click(form, R.id.btnSave).contains("Business name cannot be empty \n"));

        Activity again = openForm(lead);
        assertEquals("QUALIFIED", ((EditText) question(again, "251650")).getText().toString());
        assertEquals("QUALIFIED", formFragment(again).getValue(251650));
    }

    @Test
    public void customerDocumentTypeMatchFillsTheDocumentNumber() {
        Activity form = openForm(listRow(start(ProfiledCustomersActivity.class, new Intent()), R.id.customers_list, "Acme Ltd"));
        // The document number field is filled as soon as the form opens for this customer.
        assertEquals("12345678", ((EditText) question(form, "231580")).getText().toString());
    }

    @Test
    public void nextReachesEverySectionOfEveryPage() {
        String[] step = new String[6];
        // Five one-question sections with ids 30011 to 30015, each plain text with no rule and not
        // required.
        for (int i = 1; i <= 5; i++) {
            step[i] = "{\"questions\":[{\"questionid\":" + (30010 + i) + ",\"question\":\"Step " + i + "\",\"type\":\"text\","
                    + "\"constraint\":\"words\",\"validationrule\":\"\",\"mandatory\":\"0\",\"visible\":\"1\",\"enabled\":\"1\"}]}";
        }
        Form survey = new Form();
        survey.setFormId(3001);
        survey.setFormName("Site survey");
        // Page one holds sections 1 and 2, page two is the bare section 3, and page three holds 4
        // and 5. Next must therefore step through sections within a page as well as between pages.
        survey.setFormJson("{\"page\":[{\"section\":[" + step[1] + "," + step[2] + "]}," + step[3]
                + ",{\"section\":[" + step[4] + "," + step[5] + "]}]}");
        // The definition is stored locally with insertForm so that FormsActivity can open it
        // through the formId extra.
        DataUtil.insertForm(app, survey);
        PrefUtils.setCustomerId(app, 5001);
        Activity form = openForm(new Intent(app, FormsActivity.class).putExtra("formId", "3001").putExtra("name", "Site survey"));
        assertTrue(texts(form).contains("Step 1"));
        for (int i = 2; i <= 5; i++) {
            // Each pass answers the step on screen, id 30009 + i (step i - 1), before moving on to
            // step i.
            type(form, Integer.toString(30009 + i), "Answer " + (i - 1));
            assertTrue("Step " + i, click(form, R.id.btnNext).contains("Step " + i));
            // Prev must be shown from the second step on.
            assertTrue("Step " + i, form.findViewById(R.id.btnPrev).isShown());
        }
        type(form, "30015", "Answer 5");
        click(form, R.id.btnSave);
        waitFor(() -> record(3001) != null);
        for (int i = 1; i <= 5; i++) {
            assertEquals("Answer " + i, answer(record(3001), 30010 + i));
        }
    }

    @Test
    public void aPhotoTakenWhileTheFormWasRecreatedIsAttached() throws Exception {
        // An ActivityController is used so that the screen can be recreated mid-flow.
        ActivityController<FormsActivity> screen = Robolectric.buildActivity(FormsActivity.class, salesIntent()).setup();
        waitFor(() -> screen.get().findViewById(R.id.btnSave).isShown());
        settle();
        // The camera is asked for before recreate. Its result therefore reaches a new activity and
        // fragment, which must still attach the photo.
        Intent camera = attach(screen.get(), "241750", DialogInterface.BUTTON_NEUTRAL);
        File shot = file("IMG_20260101_130000.jpg", Bitmap.CompressFormat.JPEG);
        screen.recreate();
        Activity form = screen.get();
        waitFor(() -> form.findViewById(R.id.btnSave).isShown());
        settle();
        shadowOf(form).receiveResult(camera, 101,
                new Intent().putExtra("value", shot.getPath()).putExtra("questionId", 241750L));
        assertAttached(form, "241750", shot);
    }
}
