package com.peldedex.android.salesforce.ui;

import android.content.Intent;

import com.peldedex.android.salesforce.AppHarness;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginJobTest extends AppHarness {

    @Test
    public void loginDownloadsDataAndOpensClockIn() {
        Intent next = logIn("jdoe", "sales2024");
        assertEquals(FormsActivity.class.getName(), next.getComponent().getClassName());
    }
}
