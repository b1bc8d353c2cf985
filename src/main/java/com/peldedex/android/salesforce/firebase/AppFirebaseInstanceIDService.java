package com.peldedex.android.salesforce.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.PrefUtils;
import com.peldedex.android.salesforce.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the firebase instance id.
 *
 */
public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Called when the instance ID token is created or rotated. The server must get each new token,
     * or messages go to the old one.
     */
    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("AppFirebaseIIDService", "Refreshed token received");

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Persists the token to our server
     * @param token The token to be sent to the server
     */
    private void sendRegistrationToServer(String token) {

        String userId = PrefUtils.getUserId(getApplicationContext());

        Map<String, String> param = new HashMap<>();

        // Sent as form parameters, so the server ties the token to the stored user id.
        param.put("user_id", userId);
        param.put("token", token);

        String url = Constants.BASE_URL + "usermanager/fcmregister";
        String postparams = StringUtils.createQueryStringForParameters(param);

        // Blocking POST. The response is only logged, and nothing retries a failed upload.
        String response = HttpUtil.doHttpPost(getApplicationContext(), url, postparams);

        Log.d("AppFirebaseIIDService", response);

    }
}
