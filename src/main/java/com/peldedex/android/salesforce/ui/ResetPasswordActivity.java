/*
 * Lets a signed-in user change their password. onCreate reads the single stored user once, keeping
 * its id, login name and email in fields. The button handler checks the three password fields in a
 * fixed order and only starts a background task when every check passes and the device is online.
 * The task posts a form-encoded request built from the stored user, the auth token and the three
 * passwords, and returns the reply text, a locally built failure object, or "{}". Back on the UI
 * thread, the reply's status and message decide whether only a toast is shown or the fields are
 * cleared and the login screen opens.
 */
package com.peldedex.android.salesforce.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

     Button changePwdButton;
     EditText currentPwdEt;
     EditText newPwdEt;
     EditText confirmPwdEt;

    private static Typeface font;
    private SalesForceDatabase db;
    private Context context;
    /**
     * These are filled from the stored user in onCreate and stay empty strings when no user is
     * stored. The background task later sends userEmail as the "auth" parameter and uses userName
     * in analytics events.
     */
    private String userName = "";
    private String userId = "";
    private String userEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsManager.sendScreenView("ResetPassword");
        setTitle(R.string.title_reset_password);
        context = getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        db = new SalesForceDatabase(getApplicationContext());
        // The database is opened only long enough to read the stored user, then closed again.
        db.open();
        User user = db.getUser();
        db.close();
        if (user != null) {
            userId = Integer.toString(user.getUserId());
            userName = user.getLoginName();
            userEmail = user.getEmail();
        }

        setContentView(R.layout.activity_reset_password);
        Toolbar setup_toolbar = getActionBarToolbar();
        setup_toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setup_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        font = Typeface.createFromAsset(getAssets(), "fonts/centurygothic/CenturyGothic.ttf");

        currentPwdEt = (EditText) findViewById(R.id.edTURpassword);
        newPwdEt = (EditText) findViewById(R.id.edTNRpassword);
        confirmPwdEt = (EditText) findViewById(R.id.edTCRpassword);
        getString(R.string.password_regex);
        // The allowed characters are letters, digits, @ . # $ % ^ & * - _ and backslash, and the +
        // requires at least one character. For example, "abc def12" is rejected because of the
        // space.
        final Pattern pattern = Pattern.compile("^[a-zA-Z0-9@.#$%^&*\\-_&\\\\]+$");

        changePwdButton = (Button) findViewById(R.id.btnLogin);
        changePwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each click, because an AsyncTask instance can be
                // executed only once.
                ChangePasswordTask changePasswordTask = new ChangePasswordTask(ResetPasswordActivity.this);
                // All three values are trimmed. A field holding only spaces therefore counts as
                // blank, and leading or trailing spaces never become part of the password that is
                // sent.
                final String currentPassword = currentPwdEt.getText().toString().trim();
                final String newPassword = newPwdEt.getText().toString().trim();
                final String confirmPassword = confirmPwdEt.getText().toString().trim();
                final Matcher matcher = pattern.matcher(newPassword);

                // Only the first failing check is reported. The same-password check ignores case,
                // so the current password "pass1234" blocks "Pass1234" as the new one.
                if (TextUtils.isEmpty(currentPassword)) {
                    currentPwdEt.setError("Current Password is Blank");
                } else if (TextUtils.isEmpty(newPassword)) {
                    newPwdEt.setError("New Password is Blank");
                } else if (!TextUtils.equals(newPassword, confirmPassword)) {
                    Toast.makeText(context, "Passwords do not is match", Toast.LENGTH_LONG).show();
                } else if (newPassword.equalsIgnoreCase(currentPassword)) {
                    newPwdEt.setError("New password cannot be same as current password.");
                } else if (newPassword.length() < 8) {
                    Toast.makeText(context, "Password should be at least 8 characters long", Toast.LENGTH_LONG).show();
                } else if (!matcher.matches()) {
                    Toast.makeText(context, "Password contains invalid characters", Toast.LENGTH_LONG).show();
                } else {
                    // Connectivity is checked here to give immediate feedback, and again inside
                    // the task.
                    if (NetworkConnectionStatus.isOnline(ResetPasswordActivity.this)) {
                        changePasswordTask.execute(currentPassword, newPassword, confirmPassword);
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, R.string.failure_network_connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // A "type" extra of 2 returns to SettingActivity. Any other value, or a missing key (read
        // as -1), returns to LoginActivity.
        if (getIntent().getExtras().getInt("type", -1) == 2) {
            intent = new Intent(this, SettingActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        // Clearing the task makes the chosen screen the root of a fresh task, so this screen
        // cannot be reached with Back afterwards.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


    /**
     * Runs the password-change request off the UI thread. It expects its execute arguments in the
     * order current, new, confirm.
     */
    private class ChangePasswordTask extends AsyncTask<String, Void, String> {
        private final String url = Constants.CHANGE_PASSWORD_URL;
        private String newPassword = "";
        private ProgressDialog progressDialog;
        /**
         * This holds the activity passed to the constructor, not the application context.
         * ProgressDialog needs an activity context to be shown.
         */
        private Context context;

        private ChangePasswordTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown on the UI thread before the request starts, and it is dismissed
            // in onPostExecute.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String currentPassword = params[0];
            String newPassword = params[1];
            String confirmPassword = params[2];
            String json = "{}";
            try {

                // Connectivity can change between the click and this point, so it is checked again
                // here.
                if (NetworkConnectionStatus.isOnline(ResetPasswordActivity.this)) {
                    SalesForceDatabase db = new SalesForceDatabase(context);
                    db.open();
                    User user = db.getUser();
                    db.close();
                    String token = AccountUtils.getAuthToken(ResetPasswordActivity.this);
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("auth", userEmail);
                    parameters.put("user_id", user.getUserId() + "");
                    // The token is added only when it is non-empty, so the server may receive no
                    // "token" key at all.
                    if (!TextUtils.isEmpty(token)) {
                        parameters.put("token", token);
                    }
                    parameters.put("password", currentPassword);
                    parameters.put("newpassword", newPassword);
                    parameters.put("confirmpassword", confirmPassword);
                    // The map is turned into a query string that becomes the POST body.
                    String postparams = StringUtils.createQueryStringForParameters(parameters);
                    json = HttpUtil.doHttpPost(ResetPasswordActivity.this, url, postparams);
                    LogUtils.LOGD("ResetPasswordActivity", json + "");
                } else {
                    // This builds the same status/message shape as a server reply, so
                    // onPostExecute handles the offline case like any other failure.
                    json = "{\"status\":\"Failed\", \"message\":\"" + getString(R.string.failure_network_connection) + "\"}";
                }
            } catch (Exception e) {
                AnalyticsManager.sendEvent("ResetPassword", "failure", userName + " | " + e.getMessage());
                LogUtils.LOGE("ResetPasswordActivity", "Network Error", e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // This event is sent on every completion, whatever the outcome.
            AnalyticsManager.sendEvent("Forms", "reset", userName);
            try {
                LogUtils.LOGD("ResetPasswordActivity", result);
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String statusMessage = jsonObject.getString("message");
                Toast.makeText(context, statusMessage, Toast.LENGTH_LONG).show();
                // The status must equal "success" exactly. Any other value shows only the server
                // message and leaves the fields filled.
                if (TextUtils.equals("success", status)) {
                    String emptyStr = "";
                    currentPwdEt.setText(emptyStr);
                    newPwdEt.setText(emptyStr);
                    confirmPwdEt.setText(emptyStr);

                    // On success the user is sent back to log in, and finish removes this screen.
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();

                }
            } catch (JSONException e) {
                AnalyticsManager.sendEvent("ResetPassword", "failure", userName + " | " + e.getMessage());
                LogUtils.LOGE("ResetPasswordActivity", e.getMessage());
                Toast.makeText(context, "Server error try, again later", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                AnalyticsManager.sendEvent("ResetPassword", "failure", userName + " | " + e.getMessage());
                LogUtils.LOGE("ResetPasswordActivity", e.getMessage());
                Toast.makeText(context, "Network error try, again later", Toast.LENGTH_LONG).show();
            }
        }
    }

}
