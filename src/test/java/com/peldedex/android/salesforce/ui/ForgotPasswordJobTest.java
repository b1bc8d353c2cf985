/*
 * Opens the forgot-password dialog from the login screen and submits an identifier. The request
 * dialog must then close and a new dialog must show the server's reply message. The first user
 * record on the server must now have a reset field.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForgotPasswordJobTest extends AppHarness {

    @Test
    public void dialogSendsIdentifierAndShowsServerMessage() throws Exception {
        Activity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.forgotpassword).performClick();
        AlertDialog request = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) request.findViewById(R.id.loginCredentialEt)).setText("jdoe");
        request.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The reply comes back asynchronously, so the test waits until a dialog other than the
        // request becomes the latest one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != request);
        assertFalse(request.isShowing());
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset requested: you will be asked to set a new password at your next login",
                ((TextView) answer.findViewById(R.id.error_dialog_message)).getText().toString());
        List<JsonObject> users = serverState("users");
        // The server-side users list shows that the reset was recorded for the first user.
        assertTrue(users.get(0).has("reset"));
    }
}
