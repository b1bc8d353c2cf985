package com.peldedex.android.salesforce.ui;

import android.content.Intent;
import android.widget.EditText;

import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LoginJobTest extends AppHarness {

    @Test
    public void loginDownloadsDataAndOpensClockIn() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        System.out.println("TEXTS " + texts(login));
        ((EditText) login.findViewById(R.id.username)).setText("jdoe");
        ((EditText) login.findViewById(R.id.password)).setText("sales2024");
        login.findViewById(R.id.login).performClick();
        Intent next = nextStarted();
        System.out.println("NEXT " + next + " " + next.getExtras());
        assertEquals(FormsActivity.class.getName(), next.getComponent().getClassName());
    }
}
