/*
 * Launches the app from its launcher intent with all six permissions denied and checks the first
 * screen. It expects the login screen, with its password field in the Century Gothic font and the
 * show-password toggle switching that field between plain text and password input and back. It
 * then checks the permission request the screen made and that the screen stays open.
 */
package com.peldedex.android.salesforce.ui;

import android.Manifest;
import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.peldedex.android.salesforce.AppHarness;
import com.peldedex.android.salesforce.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartJobTest extends AppHarness {
    /**
     * The six permissions the login screen requests, in the order it asks for them; the test
     * denies all of them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void launcherOpensLoginScreenAndAsksPermissions() {
        // Denying them first makes the screen find every permission missing, so it asks for all
        // six.
        shadowOf(app).denyPermissions(PERMISSIONS);
        Activity login = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(login instanceof LoginActivity);

        EditText password = login.findViewById(R.id.password);
        // The legacy typeface shadow records the asset path the font was loaded from.
        ShadowLegacyTypeface font = Shadow.extract(password.getTypeface());
        assertEquals("fonts/centurygothic/CenturyGothic.ttf", font.getFontDescription().getFamilyName());
        assertTrue(texts(login).containsAll(Arrays.asList("Log in", "Forgot password?")));
        // One click shows the password as plain text, and a second click hides it again.
        login.findViewById(R.id.show_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        login.findViewById(R.id.show_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // 123 is the request code the screen uses, and the permission list must match in content
        // and in order.
        assertEquals(123, asked.requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));

        // The services check passed: no error dialog, the screen stays.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }
}
