/*
 * Fills and saves the clock-in form that opens after login, then checks what reaches the server.
 * Saving must open MainActivity, and the server's records must grow to two. The second record is
 * for form 1001, and its answers must hold the prefilled location text, the chosen spinner value
 * and the typed number. Questions are found by content description, which holds the question id.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ClockInJobTest extends AppHarness {

    @Test
    public void savingForm1001UploadsItAndOpensMainScreen() throws Exception {
        Activity form = open(logIn("jdoe", "sales2024"));
        // The form builds its questions after it opens, so the test waits until question 100120
        // exists before reading the prefilled field.
        waitFor(() -> question(form, "100120") != null);
        assertEquals("NAIROBI", ((EditText) question(form, "221510")).getText().toString());
        ((Spinner) question(form, "100110")).setSelection(2);
        ((EditText) question(form, "100120")).setText("3");
        waitFor(() -> true);
        form.findViewById(R.id.btnSave).performClick();

        assertTrue(open(nextStarted()) instanceof MainActivity);
        Map<String, JsonObject> records = serverState("records");
        // The data file's posted quote comes first.
        waitFor(() -> records.size() == 2);
        // Taking the values in iteration order, index 1 is the second record the server holds.
        JsonObject record = new ArrayList<>(records.values()).get(1);
        assertEquals(1001, record.get("form_id").getAsInt());
        Map<Long, String> answers = new HashMap<>();
        for (JsonElement q : record.getAsJsonArray("questions")) {
            answers.put(q.getAsJsonObject().get("question_id").getAsLong(), q.getAsJsonObject().get("answer").getAsString());
        }
        assertEquals("NAIROBI", answers.get(221510L));
        assertEquals("FIELD", answers.get(100110L));
        assertEquals("3", answers.get(100120L));
    }

    private static View question(Activity form, String questionId) {
        ArrayList<View> found = new ArrayList<>();
        form.getWindow().getDecorView().findViewsWithText(found, questionId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Returns null instead of failing, so it can serve as a waitFor condition.
        return found.isEmpty() ? null : found.get(0);
    }
}
