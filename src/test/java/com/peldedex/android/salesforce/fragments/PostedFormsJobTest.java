package com.peldedex.android.salesforce.fragments;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.ui.FormsActivity;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.HttpUtil;

import org.junit.Test;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: posted forms. Nothing hosts the fragment, so the test puts it in a plain activity. */
public class PostedFormsJobTest extends AppHarness {

    @Test
    public void listsPostedFormsAndOpensOne() throws Exception {
        logIn("jdoe", "sales2024");
        String token = AccountUtils.getAuthToken(app);
        String record = "{\"data\":{\"response\":{\"user_id\":\"42\",\"form_id\":1001,\"uid\":\"42170\","
                + "\"respondent_id\":\"42170\",\"customer_id\":\"\"}}}";
        HttpUtil.doHttpPost(app, Constants.UPLOAD_URL, "user_id=42&token=" + token
                + "&json_data=" + URLEncoder.encode(record, "UTF-8"));

        FragmentActivity host = start(FragmentActivity.class, new Intent());
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PostedFormsFragment()).commitNow();
        ListView list = host.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).populateItems();
        assertTrue(texts(host).toString(), texts(host).contains("Daily Check-In - 42170"));

        shadowOf(list).performItemClick(0);
        Intent form = nextStarted();
        assertEquals(FormsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("1001", form.getStringExtra("formId"));
        assertTrue(form.getStringExtra("json").contains("Daily Check-In"));
    }
}
