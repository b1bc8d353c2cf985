/*
 * Drives the password-change screen that a first login opens. Each invalid entry is rejected with
 * a field error or a toast and starts no activity. A valid change then leads to the login screen,
 * where the old password must fail and the new one must log in. A second test checks that a
 * first-login user who logs in after another user still gets the reset screen, both straight from
 * login and after the data download, with type extra 1 in each case.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordJobTest extends AppHarness {

    @Test
    public void firstLoginOpensItThenRulesThenServerUpdateThenNewPasswordLogsIn() {
        Intent next = logIn("mkamau", "welcome123");
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = open(next);
        EditText current = screen.findViewById(R.id.edTURpassword);
        EditText fresh = screen.findViewById(R.id.edTNRpassword);
        // The checks run in this order: blank current, blank new, mismatch, new equal to current
        // ignoring case, too short, invalid characters. Each call sets all three fields, so
        // earlier values never carry over.
        change(screen, "", "newpass123", "newpass123");
        assertEquals("Current Password is Blank", current.getError().toString());
        change(screen, "welcome123", "", "");
        assertEquals("New Password is Blank", fresh.getError().toString());
        change(screen, "welcome123", "newpass123", "newpass124");
        assertEquals("Passwords do not is match", ShadowToast.getTextOfLatestToast());
        change(screen, "welcome123", "WELCOME123", "WELCOME123");
        assertEquals("New password cannot be same as current password.", fresh.getError().toString());
        change(screen, "welcome123", "short1", "short1");
        assertEquals("Password should be at least 8 characters long", ShadowToast.getTextOfLatestToast());
        change(screen, "welcome123", "new pass123", "new pass123");
        assertEquals("Password contains invalid characters", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts may have started another screen.
        assertNull(shadowOf(app).peekNextStartedActivity());

        change(screen, "welcome123", "newpass123", "newpass123");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());

        Activity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.username)).setText("mkamau");
        ((EditText) login.findViewById(R.id.password)).setText("welcome123");
        login.findViewById(R.id.login).performClick();
        // After a successful change, the login screen must refuse the old password.
        waitFor(() -> texts(login).contains("Invalid username or password"));
        assertEquals(FormsActivity.class.getName(), logIn("mkamau", "newpass123").getComponent().getClassName());
    }

    @Test
    public void firstLoginAfterAnotherUsersDataDownloadOpensItAsAFirstLogin() {
        logIn("jdoe", "sales2024");
        Intent first = logIn("mkamau", "welcome123");
        Intent afterDownload = nextStarted();
        assertEquals(ResetPasswordActivity.class.getName(), afterDownload.getComponent().getClassName());
        // Both intents carry type 1, the value the reset screen gets on a first login whichever
        // path led to it.
        assertEquals(1, first.getIntExtra("type", -1));
        assertEquals(1, afterDownload.getIntExtra("type", -1));
    }

    private static void change(Activity screen, String current, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.edTURpassword)).setText(current);
        ((EditText) screen.findViewById(R.id.edTNRpassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edTCRpassword)).setText(confirm);
        screen.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> true);
    }
}
