/*
 * Covers the view saved data screen and the saved surveys list it hosts, with each test logged in
 * first. The tests check the empty state, the menu and Up navigation. They check that a saved
 * survey is listed, opens its form and is queued by the save button. A tap whose form is neither
 * stored nor downloadable must show a server error and store nothing, while a later tap with the
 * server back downloads and opens the form. Leaving the screen while surveys are being queued must
 * still let the queue fill.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;

import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.OfflineForm;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J29, view saved data (started, as nothing in the app does, with no extras), and J27, the saved
 * surveys that its layout hosts (SavedFormsFragment).
 */
public class ViewSavedDataJobTest extends AppHarness {

    @Before
    public void logInFirst() {
        logIn("jdoe", "sales2024");
    }

    @Test
    public void screenMenuAndUpToMain() {
        Activity screen = start(ViewSavedDataActivity.class, new Intent());
        assertTrue(texts(screen).toString(), texts(screen).contains("No saved forms."));
        // The menu sits on the appcompat action bar toolbar, so it is read from there.
        Menu menu = ((Toolbar) screen.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        // Item id 2 is the Upload Data entry.
        assertEquals("Upload Data", menu.findItem(2).getTitle().toString());
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = nextStarted();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP makes Up clear the activities above the main screen instead of stacking a new
        // main screen on top.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void savedSurveysListOpenAndQueue() {
        // Saved survey for form 1001, whose title the list row shows.
        DataUtil.insertSurvey(app, 7, "1001", "", "2025-03-03 08:00", "2025-03-03 08:05", "", 42);
        Activity screen = start(ViewSavedDataActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.list);
        shadowOf(list).populateItems();
        assertTrue(texts(screen).toString(), texts(screen).contains("Daily Check-In - 1"));

        shadowOf(list).performItemClick(0);
        Intent form = nextStarted();
        assertEquals(FormsActivity.class.getName(), form.getComponent().getClassName());
        // The form screen receives the form id as a string extra.
        assertEquals("1001", form.getStringExtra("formId"));

        screen.findViewById(R.id.save_fab).performClick();
        // The save button queues surveys in the background, so the test waits for the success
        // toast before reading the queue.
        waitFor(() -> screen.getString(R.string.save_and_upload_success).equals(ShadowToast.getTextOfLatestToast()));
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        List<OfflineForm> queued = db.getJsonFiles();
        db.close();
        // This queued row is named by the form title alone, unlike the "Sale Lead:" prefix on lead
        // edits.
        assertEquals("Daily Check-In", queued.get(queued.size() - 1).getName());
    }

    @Test
    public void aFailedFormDownloadIsNotStoredAndALaterTapDownloadsIt() throws Exception {
        DataUtil.insertSurvey(app, 7, "1001", "", "2025-03-03 08:00", "2025-03-03 08:05", "", 42);
        Activity screen = start(ViewSavedDataActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.list);
        shadowOf(list).populateItems();

        // The form is removed after the list was shown, as a data refresh whose download failed
        // leaves it, and the server cannot be reached.
        app.getContentResolver().delete(SalesForceContract.Forms.buildFormUri("1001"), null, null);
        server.stop();
        shadowOf(list).performItemClick(0);
        waitFor(() -> app.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        // No form screen is started while the form is missing.
        assertNull(shadowOf(app).getNextStartedActivity());
        // getForm returns null, so nothing was stored from the failed download.
        assertNull(DataUtil.getForm(app, 1001));

        // Once the server is back, the same row tap downloads the form, stores it and opens the
        // form screen.
        startServer();
        shadowOf(list).performItemClick(0);
        assertEquals(FormsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(DataUtil.getForm(app, 1001).getFormJson().contains("Daily Check-In"));
    }

    @Test
    public void leavingWhileSurveysAreQueuedDoesNotCrash() {
        DataUtil.insertSurvey(app, 7, "1001", "", "2025-03-03 08:00", "2025-03-03 08:05", "", 42);
        ActivityController<ViewSavedDataActivity> controller =
                Robolectric.buildActivity(ViewSavedDataActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.save_fab).performClick();
        // The screen is destroyed right after the save tap, while queuing may still be running.
        controller.pause().stop().destroy();
        // The test passes once the queue is non-empty, which shows the save finished after the
        // screen was gone.
        waitFor(() -> {
            SalesForceDatabase db = new SalesForceDatabase(app).open();
            boolean queued = !db.getJsonFiles().isEmpty();
            db.close();
            return queued;
        });
    }
}
