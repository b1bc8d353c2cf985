/*
 * Checks that after a login, a push-token refresh sends the token to the server under the
 * logged-in user's id.
 */
package com.peldedex.android.salesforce.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.peldedex.android.salesforce.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class PushTokenJobTest extends AppHarness {

    @Test
    public void tokenRefreshSendsTheTokenWithTheUserId() throws Exception {
        logIn("jdoe", "sales2024");
        Robolectric.buildService(AppFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The server's stored tokens, keyed by user id; exactly one entry, for user 42, must
        // exist.
        Map<Integer, String> pushTokens = serverState("pushTokens");
        assertEquals(Map.of(42, FirebaseInstanceId.getInstance().getToken()), pushTokens);
    }
}
