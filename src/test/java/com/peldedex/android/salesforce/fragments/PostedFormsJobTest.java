/*
 * Checks that, after logging in, the main screen's drawer shows the "Posted forms" list with a
 * quote row. Clicking the first row must start FormsActivity with the form id and form JSON as
 * extras. Pressing back must put MainMenuFragment back in the container.
 */
package com.peldedex.android.salesforce.fragments;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.ui.FormsActivity;
import com.peldedex.android.salesforce.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: posted forms, from the main screen's drawer. */
public class PostedFormsJobTest extends AppHarness {

    @Test
    public void drawerListsPostedFormsAndARowOpensItsForm() {
        logIn("jdoe", "sales2024");
        MainActivity main = start(MainActivity.class, new Intent());
        ListView list = postedForms(main);
        assertEquals("Posted forms", main.getSupportActionBar().getTitle().toString());
        assertTrue(texts(main).toString(), texts(main).contains("Quote - 4217000"));

        shadowOf(list).performItemClick(0);
        Intent form = nextStarted();
        assertEquals(FormsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("10988", form.getStringExtra("formId"));
        assertTrue(form.getStringExtra("json").contains("Quote"));

        main.onBackPressed();
        // Idling the main looper runs the pending fragment pop before the container is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainMenuFragment);
    }
}
