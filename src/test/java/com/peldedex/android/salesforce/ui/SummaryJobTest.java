/*
 * Opens the summary report screen with a two-section report and index 1, and checks that only the
 * second section is shown. The report title and the section name appear, and each field shows a
 * number counted from 1, its indicator and its total. The first section's Calls indicator must not
 * appear.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: the summary report, started (as nothing in the app does) with the index and jsontext it reads. */
public class SummaryJobTest extends AppHarness {

    @Test
    public void showsTheChosenSectionWithItsIndicatorTotals() {
        // The second section has one number total and one string total, so both kinds must be
        // shown as text.
        String json = "{\"name\":\"Quarter report\",\"sections\":["
                + "{\"name\":\"Visits\",\"fields\":[{\"indicator\":\"Calls\",\"total\":3}]},"
                + "{\"name\":\"Sales\",\"fields\":[{\"indicator\":\"Units sold\",\"total\":12},"
                + "{\"indicator\":\"Revenue\",\"total\":\"3400\"}]}]}";
        Intent intent = new Intent(app, SummaryActivity.class).putExtra("index", 1).putExtra("jsontext", json);
        Activity summary = start(SummaryActivity.class, intent);
        shadowOf((ListView) summary.findViewById(R.id.lst_section)).populateItems();
        List<String> texts = texts(summary);
        // Passing texts.toString() as the message prints every on-screen text when the check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Quarter report", "Sales",
                "1", "Units sold", "12", "2", "Revenue", "3400")));
        assertTrue(texts.toString(), !texts.contains("Calls"));
        // The adapter holds one row per field of the chosen section, here two.
        assertEquals(2, ((ListView) summary.findViewById(R.id.lst_section)).getAdapter().getCount());
    }
}
