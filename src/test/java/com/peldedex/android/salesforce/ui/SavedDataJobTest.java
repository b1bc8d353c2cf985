/*
 * Tests the saved-data screen, which lists forms queued for upload and can upload, delete or clear
 * them. Setup logs in and creates the app's picture folder. queueClockIn writes a three-byte photo
 * into that folder and queues a clock-in survey whose one answer is the photo's path. Each test
 * opens the screen and acts on it. It then reads back the form queue and the document table
 * through queue and docs, and the server's records and files through serverState. The cases cover
 * a full upload, deleting a row and clearing all, no network, forms the server refuses or a
 * stopped server, and recreating then leaving the screen while uploads retry.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.Answer;
import com.peldedex.android.salesforce.model.Document;
import com.peldedex.android.salesforce.model.OfflineForm;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.SynchronizeData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SavedDataJobTest extends AppHarness {
    /**
     * Folder under the public Pictures directory, named after the app; queueClockIn writes its
     * photos here.
     */
    private File photos;

    @Before
    public void logInAndMakePhotoFolder() {
        logIn("jdoe", "sales2024");
        photos = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        // mkdirs returns false if the folder already exists, so this also checks that each test
        // starts without it.
        assertTrue(photos.mkdirs());
    }

    @Test
    public void uploadSendsDocumentsThenFormsAndEmptiesTheQueue() throws Exception {
        File photo = queueClockIn("a.jpg");
        Activity screen = openSavedData();
        // Before upload, the queued clock-in shows on the list as pending.
        assertTrue(texts(screen).contains("Pending Upload"));

        screen.findViewById(R.id.upload_form).performClick();
        waitFor(() -> texts(screen).contains("Clocked in successfully"));

        Map<String, JsonObject> records = serverState("records");
        // The data file's posted quote comes first.
        assertEquals(2, records.size());
        // Index 1 is the clock-in this test posted. Its first answer holds the name the document
        // was stored under on the server, which is the file name without .jpg.
        String docName = new ArrayList<>(records.values()).get(1).getAsJsonArray("questions")
                .get(0).getAsJsonObject().get("answer").getAsString();
        Path sent = ((Path) serverState("files")).resolve(docName + ".jpg");
        // The server's file holds the bytes queueClockIn wrote, so the photo itself was sent; the
        // local copy is deleted afterwards.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(sent));
        assertFalse(photo.exists());
        // Once each upload has succeeded, the form queue and the document table are both empty.
        assertTrue(queue().isEmpty());
        assertTrue(docs().isEmpty());
        assertTrue(texts(screen).contains("No saved data."));
    }

    @Test
    public void rowDeleteRemovesItsFormAndDocumentsAndClearDataRemovesAll() throws Exception {
        queueClockIn("a.jpg");
        // Sleeps a few milliseconds between the two saves so the queued forms are not saved in the
        // same millisecond.
        Thread.sleep(5);
        File second = queueClockIn("b.jpg");
        List<OfflineForm> queued = queue();
        Activity screen = openSavedData();
        ListView list = screen.findViewById(R.id.listView);
        // populateItems lays out the list's rows so that getChildAt can reach them.
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());

        // Opens the action popup of the first row.
        list.getChildAt(0).findViewById(R.id.actions).performClick();
        ListView popup = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        shadowOf(popup).populateItems();
        // Item 1 is the popup's delete entry; the checks below show that only the first form and
        // its document were removed.
        shadowOf(popup).performItemClick(1);
        // Two seconds of looper time let the delete's follow-up work and the list refresh finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, list.getCount());
        // The row left is the second clock-in, matched by uid against the queue read before the
        // delete.
        assertEquals(queued.get(1).getUId(), queue().get(0).getUId());
        List<Document> left = docs();
        assertEquals(1, left.size());
        // Documents are tied to their form by uid, so deleting a row removes only that form's
        // document.
        assertEquals(queued.get(1).getUId(), left.get(0).getuID());

        // Clear data empties both tables and also deletes the second photo from disk.
        shadowOf(screen).clickMenuItem(R.id.menu_clear_data);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(queue().isEmpty());
        assertTrue(docs().isEmpty());
        assertFalse(second.exists());
        assertTrue(texts(screen).contains("No saved data."));
    }

    @Test
    public void uploadWhileOfflineSaysSoAndKeepsTheQueue() throws Exception {
        queueClockIn("a.jpg");
        Activity screen = openSavedData();
        // The network is cut after the screen has opened, so the app finds it missing at the
        // upload tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        screen.findViewById(R.id.upload_form).performClick();
        waitFor(() -> texts(screen).contains(app.getString(R.string.no_data_no_internet)));
        assertEquals(1, queue().size());
        // The server still holds only the one record it started with, so nothing was posted.
        assertEquals(1, ((Map<?, ?>) serverState("records")).size());
    }

    @Test
    public void formsTheServerDoesNotAcceptStayQueued() throws Exception {
        // A lead edit saved offline, for a lead the server has dropped since, then a clock-in.
        List<JsonObject> leads = serverState("leads");
        // Removing lead 9001 makes the server refuse the queued edit.
        leads.removeIf(l -> l.get("lead_id").getAsInt() == 9001);
        OfflineForm edit = new OfflineForm();
        edit.setName("Sale Lead:Peter Otieno");
        edit.setJson("{\"id\":9001,\"status\":\"Qualified\",\"comments\":\"Visit on Monday\",\"location\":\"Westlands\"}");
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        // Inserted straight into the queue, ahead of the clock-in.
        db.insertFile(edit);
        db.close();
        queueClockIn("a.jpg");
        Activity screen = openSavedData();

        screen.findViewById(R.id.upload_form).performClick();
        waitFor(() -> texts(screen).contains("Clocked in successfully"));
        // The clock-in went through, while the refused edit stays queued instead of being dropped.
        assertEquals(1, queue().size());
        assertEquals("Sale Lead:Peter Otieno", queue().get(0).getName());

        // No answer at all: the server is down.
        server.stop();
        screen.findViewById(R.id.upload_form).performClick();
        // With the server stopped, the screen shows a message starting with "No response" and the
        // queue does not change.
        waitFor(() -> texts(screen).stream().anyMatch(t -> t.startsWith("No response")));
        assertEquals(1, queue().size());
    }

    @Test
    public void turningTheScreenKeepsOneListAndLeavingStopsTheUploadRetries() throws Exception {
        File photo = queueClockIn("a.jpg");
        ActivityController<SavedDataActivity> controller =
                Robolectric.buildActivity(SavedDataActivity.class, new Intent(app, SavedDataActivity.class)).setup();
        // recreate runs the rotation path; the list must still show the single form once, not once
        // per activity instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Activity screen = controller.get();
        assertEquals(1, Collections.frequency(texts(screen), "Pending Upload"));

        // The photo is gone, so every document upload fails and is tried again 10 s later.
        assertTrue(photo.delete());
        screen.findViewById(R.id.upload_form).performClick();
        // Each failed document upload logs one "Offline Upload / exception" event, which
        // failedUploads counts.
        waitFor(() -> failedUploads() == 1);
        // Short real-time sleeps give work on other threads room to run between the looper steps.
        Thread.sleep(200);
        // Advancing 10 s of looper time fires the retry, which brings the second failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> failedUploads() == 2);
        // After the screen is destroyed, 30 s more of looper time would cover three more retries
        // if any were still scheduled, so a count still at 2 shows that leaving stopped them.
        controller.pause().stop().destroy();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, failedUploads());
        // The form stays queued because its document never uploaded.
        assertEquals(1, queue().size());
    }

    private static long failedUploads() {
        // Counts the matching log entries since the test began, one per failed document upload.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Event: Offline Upload / exception")).count();
    }

    /** Saves a clock-in with a photo answer as the form screen does: survey, temp answer, then SynchronizeData. */
    private File queueClockIn(String photoName) throws Exception {
        File photo = new File(photos, photoName);
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Survey for form 1001; its one answer is added next as a temp row on question 1, page 1.
        DataUtil.insertSurvey(app, 1, "1001", "42", "2025-05-01 08:00", "2025-05-01 08:01", "", 1);
        Answer answer = new Answer();
        answer.setQuestionId(1);
        answer.setPage(1);
        answer.setAnswer(photo.getPath());
        DataUtil.insertTemp(app, answer);
        // uploadJson queues the form, and, as the delete test shows, also adds one document per
        // clock-in for its photo.
        new SynchronizeData(app).uploadJson("1001", null, "");
        return photo;
    }

    private Activity openSavedData() {
        return start(SavedDataActivity.class, new Intent(app, SavedDataActivity.class));
    }

    private List<OfflineForm> queue() {
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        List<OfflineForm> files = db.getJsonFiles();
        db.close();
        return files;
    }

    private List<Document> docs() {
        SalesForceDatabase db = new SalesForceDatabase(app).open();
        List<Document> docs = db.getAllDocument();
        db.close();
        return docs;
    }
}
