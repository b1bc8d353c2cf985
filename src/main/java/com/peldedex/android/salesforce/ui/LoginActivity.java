/*
 * Drives the sign-in screen. It checks the typed username and password, posts them to the login
 * endpoint on a background task and parses the server's JSON reply. It then saves the returned
 * user in the local database and routes to a password reset screen, the main screen or a clock-in
 * form. A login click validates input, saves the password to shared preferences and starts
 * LoginTask only when the device is online and GPS is on. LoginTask.processReturnedJson fills the
 * shared fields user, userId, token, successfulLogin, errorMsg and mIsFirstTime, which
 * onPostExecute, GetUserDataTask and setParams read afterwards, so those steps rely on it having
 * run first. A forgot-password dialog, a runtime permission request and a Play Services check
 * complete the screen.
 */
package com.peldedex.android.salesforce.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.SMEApp;
import com.peldedex.android.salesforce.http.ResetPassword;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.GPSManager;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.PrefUtils;
import com.peldedex.android.salesforce.util.StringUtils;
import com.peldedex.android.salesforce.validator.Field;
import com.peldedex.android.salesforce.validator.FormUtils;
import com.peldedex.android.salesforce.validator.ValidatorForm;
import com.peldedex.android.salesforce.validator.validations.NotEmpty;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen.
 * Authentication on server side is based on username & password
 */

public class LoginActivity extends BaseActivity {


    // Cached Font
    private static Typeface font_normal;

    // UI references

    private EditText usernameText;
    private EditText passwordText;
    private ImageButton mShowPasswordButton;
    private Button mLoginButton;
    /**
     * Set in processReturnedJson, first from the stored row and then to the user built from the
     * server reply. onPostExecute and GetUserDataTask copy its fields into preferences only when
     * it is non-null.
     */
    private User user;
    /**
     * Written by LoginTask on its worker thread and read in onPostExecute. The login click resets
     * it to false before each attempt, so a click always sends doInBackground down its network
     * branch.
     */
    private boolean successfulLogin = false;
    /**
     * Text shown in the failure Snackbar of onPostExecute. onCreate seeds it with the generic
     * login-failed text, and each failing branch of LoginTask overwrites it with a specific
     * reason.
     */
    private String errorMsg = "";
    private SharedPreferences prefs;

    /**
     * Reassigned from SMEApp in several places. processReturnedJson opens it and closes it in its
     * finally block, so later users fetch it again through getDb.
     */
    private SalesForceDatabase db;
    private Form form;
    Device device;
    private String userName;
    private String password;
    private ValidatorForm mValidatorForm;
    private Intent intent;
    private SharedPreferences.Editor editor;
    ProgressDialog mProgressDialog;
    private View mContainer;
    private View mProgress;
    /**
     * userId and token come from the login reply, and setParams reloads them from the stored user.
     * They are the credentials that GetUserDataTask and the clock-in URL send.
     */
    public String userId;
    String token;
    Context context;
    String fcmToken;
    /**
     * True when the server reports log number 1 or status 2. In that case processReturnedJson
     * opens the reset-password screen and onPostExecute skips all further handling.
     */
    boolean mIsFirstTime = false;
    private String address = "";

    private Handler mHandler = new Handler();

    /**
     * Wires the views, the show-password toggle, the forgot-password link and the login click. It
     * also requests runtime permissions, which also starts GPSManager, and registers the non-empty
     * validators. The validators are added after the click listener; mValidatorForm is only read
     * inside that click, so it is set before any use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Send Analytics
        AnalyticsManager.sendScreenView("Login");

        // Main Font
        font_normal = Typeface.createFromAsset(getAssets(), "fonts/"+
                "centurygothic/CenturyGothic.ttf");


        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Set up the login form.
        context = getApplicationContext();

        // Device details are read once here for setParams. LoginTask and processReturnedJson read
        // them again with the activity as context.
        device = Android.getDeviceDetail(context);

        mContainer = findViewById(R.id.container);
        mProgress = findViewById(R.id.progress);

        usernameText = (EditText) findViewById(R.id.username);
        usernameText.setTypeface(font_normal);
        passwordText = (EditText) findViewById(R.id.password);
        passwordText.setTypeface(font_normal);
        // One progress dialog is reused for every request. setCancelable(false) stops the back key
        // from dismissing it while a request runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);

        mLoginButton = (Button) findViewById(R.id.login);
        mLoginButton.setTypeface(font_normal);

        mShowPasswordButton = (ImageButton) findViewById(R.id.show_password);
        mShowPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // flip
                final boolean isChecked = passwordText.getInputType() == (InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_PASSWORD);

                // isChecked is true when the field is currently masked, meaning the text class
                // plus the password variation. Example: a masked field switches to plain
                // TYPE_CLASS_TEXT with no transformation and the icon tinted show_password_on; a
                // second click restores the password input type, PasswordTransformationMethod and
                // the show_password_off tint.
                passwordText.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT :
                        (InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD));

                passwordText.setTransformationMethod(isChecked ?
                        null : PasswordTransformationMethod.getInstance());

                // MULTIPLY tints the icon with the colour picked for the new state.
                mShowPasswordButton.setColorFilter(ContextCompat.getColor(LoginActivity.this,
                        isChecked ? R.color.show_password_on : R.color.show_password_off),
                        PorterDuff.Mode.MULTIPLY);
            }
        });

        TextView forgotPasswordTV = (TextView) findViewById(R.id.forgotpassword);
        forgotPasswordTV.setTypeface(font_normal);
        forgotPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });


        // Runs during onCreate, so GPSManager.init happens whether or not the permissions were
        // already granted.
        requestPermissions();

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Values are read and trimmed before validation, so "  bob " is checked and sent
                // as "bob".
                FormUtils.hideKeyboard(LoginActivity.this, passwordText);
                userName = usernameText.getText().toString();
                userName = userName.trim();

                password = passwordText.getText().toString();
                password = password.trim();
                // The character check runs first. A value containing a quote, colon, semicolon or
                // comma gets the invalid-characters message even when the other field is empty.
                if (!validate(userName, password)) {
                    Snackbar.make(mContainer, R.string.error_invalid_characters, Snackbar.LENGTH_SHORT).show();
                } else {

                    // Only after both character checks pass do the NotEmpty validators registered
                    // in initValidationForm run.
                    if (mValidatorForm.isValid()) {
                        // The trimmed password is saved under currentUserPassword with commit,
                        // which writes synchronously before the task starts.
                        editor = prefs.edit();
                        editor.putString("currentUserPassword", password);
                        editor.commit();
                        // Reset so that LoginTask.doInBackground takes its network branch rather
                        // than the already-logged-in branch.
                        successfulLogin = false;
                        if (NetworkConnectionStatus.isOnline(context)) {
                            // A login needs location. With GPS off, GPSManager shows its settings
                            // prompt and no request is sent.
                            if (GPSManager.isGpsEnabled()) {
                                // Initiate network call to fetch user credentials
                                // via API
                                new LoginTask().execute();

                            } else {
                                GPSManager.showSettingsAlert();
                            }

                        } else {
                            Snackbar.make(mContainer, R.string.error_no_internet_login, Snackbar.LENGTH_SHORT).show();
                        }

                    } else {

                        Snackbar.make(mContainer, "Please enter username and password", Snackbar.LENGTH_LONG).show();
                    }
                }
                // Runs on every path, so the password field is emptied after each click whether
                // the attempt started or was rejected.
                passwordText.setText("");
            }
        });

        // Set up form
        initValidationForm();

        errorMsg = getString(R.string.error_login_failed);

    }

    /**
     * Send fields to the server to  reset password.
     */
    private void resetPassword() {

        // Builds a dialog from dialog_forgot_password and hands its views to ResetPassword, which
        // submits the entered login identifier. An empty identifier or a missing network is
        // reported inline in errorTv, and the dialog stays open.
        View dialoglayout = getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);
        final LinearLayout fieldsLayout = (LinearLayout) dialoglayout.findViewById(R.id.lLfields);
        final ProgressBar progressBar = (ProgressBar) dialoglayout.findViewById(R.id.progressBar);
        final EditText loginCredentialEt = (EditText) dialoglayout.findViewById(R.id.loginCredentialEt);
        loginCredentialEt.setTypeface(font_normal);
        final TextView errorTv = (TextView) dialoglayout.findViewById(R.id.errorTv);
        errorTv.setTypeface(font_normal);
        TextView titleTv = (TextView) dialoglayout.findViewById(R.id.titleTv);
        titleTv.setTypeface(font_normal);
        titleTv.setText(R.string.title_forgot_password);

        errorTv.setText("");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The Submit listener given here is empty; the working listener is attached to the button
        // after show() below. A listener set directly on the button replaces the builder's
        // automatic dismiss, which keeps the dialog open to show inline errors.
        builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog resetPwdDialog = builder.create();
        // Not cancelable, so back presses and taps outside the dialog do not close it.
        resetPwdDialog.setCancelable(false);

        resetPwdDialog.setView(dialoglayout);
        resetPwdDialog.show();
        // getButton only returns the button once the dialog has been shown, which is why this
        // listener is attached here.
        resetPwdDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = LoginActivity.this;
                errorTv.setText("");
                String loginIdentifier = loginCredentialEt.getText().toString().trim();

                // Checks run in order: first an empty identifier, then connectivity. Only when
                // both pass is a ResetPassword request created for this click.
                if (TextUtils.isEmpty(loginIdentifier)) {
                    errorTv.setText(R.string.error_enter_login_credential);
                } else {
                    // No Network
                    if (!NetworkConnectionStatus.isOnline(context)) {
                        errorTv.setText(R.string.no_network_reset);

                    } else {
                        //Initiate resetting this in background.
                        ResetPassword resetPassword = new ResetPassword(LoginActivity.this, resetPwdDialog, errorTv, progressBar, fieldsLayout);
                        // ResetPassword receives the dialog, the error text, the progress bar and
                        // the field container, so it can update them while the request runs.
                        resetPassword.submitRequest(loginCredentialEt);
                    }
                }

            }
        });
    }

    /**
     * Returning true makes the menu_login menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);

        return true;
    }

    /**
     * Opens MainActivity without finishing this activity, so this screen stays on the back stack
     * behind it.
     */
    public void gotoMain() {

        Intent theintent = new Intent(this, MainActivity.class);
        startActivity(theintent);
    }

    /**
     * Prepares the clock-in form (id and code 1001) for the stored user and opens it in
     * FormsActivity. It records today's date through PrefUtils.setClockinDate before checking that
     * form 1001 exists locally. When the form is missing, it shows a Snackbar, returns and leaves
     * this screen open.
     */
    private void setParams() {

        LogUtils.LOGD("LoginActivity","Set Params");

        db = ((SMEApp) getApplication()).getDb();
        // The stored user supplies userId and token, replacing the values processReturnedJson set.
        final User user = db.getUser();
        userId = Integer.toString(user.getUserId());
        token = user.getAccessToken();
        // This URL has no token and an unencoded model, and it is only logged. The URL passed to
        // FormsActivity is built below.
        String itsurl = "formApi/detail?id=1001&user_id=" + userId
                + "&device=" + device.getModel() + "&imei=" + device.getDeviceId() +
                "&lat=" + GPSManager.getLatitude() + "&lon=" + GPSManager.getLongitude();
        form = new Form();

        // The map mirrors a form list entry so the extras below can be filled from one place.
        // customerid "0" is parsed to the int 0 for its extra.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("code", "1001");
        map.put("form_id", "1001");
        map.put("surveyid", "1");
        map.put("name", (getString(R.string.cockin_form_name)));
        map.put("description", "");
        map.put("customerid", "0");
        map.put("image", String.valueOf(R.drawable.ic_form));


        try {
            address = URLEncoder.encode(address, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.LOGE("LoginActivity", e.getMessage());
        }

        String model = null;
        try {
            // Java always supports utf-8, so model is normally the encoded device name, with a
            // space in "Pixel 3" becoming "Pixel+3".
            model = URLEncoder.encode(device.getModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.LOGE("LoginActivity", e.getMessage());
        }
        // The url extra carries the user id, access token, encoded model, device id and current
        // coordinates as query parameters.
        map.put("url", "formApi/detail?id=1001&user_id=" + userId + "&token=" + token
                + "&device=" + model + "&imei=" + device.getDeviceId() +
                "&lat=" + GPSManager.getLatitude() + "&lon=" + GPSManager.getLongitude());

        LogUtils.LOGD("LoginActivity", "ITSURL: " + itsurl);
        intent = new Intent(this, FormsActivity.class);
        intent.putExtra("form_id", map.get("form_id"));
        intent.putExtra("formId", map.get("code"));
        intent.putExtra("code", map.get("code"));
        intent.putExtra("name", map.get("name"));
        intent.putExtra("url", map.get("url"));
        intent.putExtra("type", map.get("type"));
        intent.putExtra("description", map.get("description"));
        intent.putExtra("surveyid", map.get("surveyid"));
        // customerid is passed as an int extra, while the other values are strings.
        intent.putExtra("customerid", Integer.parseInt(map.get("customerid")));
        intent.putExtra("clockedin", "1");
        // These setters fill the field form. The form read from the database below is a separate
        // local variable with the same name.
        form.setFormId(Integer.parseInt(map.get("form_id")));
        form.setFormName(map.get("name"));
        form.setFormDescription(map.get("description"));

        // Store current date for the value for the Check-In
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0 and no padding is added, so the string has the shape
        // year-month-day with January as 0. LoginTask and GetUserDataTask build the same format,
        // so their comparisons line up with it.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String currentdate = year + "-" + month + "-" + day;
        // The date is saved before the form lookup, so it is kept even when the form is missing
        // and the method returns early.
        PrefUtils.setClockinDate(LoginActivity.this, currentdate);
        LogUtils.LOGD("LoginActivity", "Pref:  " + PrefUtils.getClockinDate(LoginActivity.this));
        // Form 1001 must already be in the database; its stored JSON is passed to FormsActivity as
        // the json extra.
        Form form = db.getForm(1001);
        LogUtils.LOGD("LoginActivity", "Size: " + db.getForms().size());
        if (form == null) {
            LogUtils.LOGD("LoginActivity", "Form is Null");
            Snackbar.make(mContainer, "Sorry. Form is not found. Kindly try again later.", Snackbar.LENGTH_LONG).show();
            return;
        }

        String json = form.getFormJson();
        intent.putExtra("json", json);
        // finish() removes the login screen, so pressing back in the form does not return here.
        startActivity(intent);
        finish();
    }

    /**
     * Play Services are rechecked on every resume, including the return from the error dialog's
     * resolution flow.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog as the activity is destroyed avoids leaking its window.
        setProgressView(false);
        mProgressDialog.dismiss();
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // 9000 is the request code passed with the error dialog. A user-recoverable error shows
        // that dialog and keeps the screen open; any other failure closes the screen. The return
        // value reports whether the services are available.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                LogUtils.LOGI("LoginActivity", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }


    /**
     * Registers the username and password fields for non-empty validation.
     */

    private void initValidationForm() {
        // Both fields must be non-empty. The login click only consults isValid after the character
        // check in validate passes.
        mValidatorForm = new ValidatorForm(this);
        mValidatorForm.addField(Field.using(usernameText).validate(NotEmpty.build(this)));
        mValidatorForm.addField(Field.using(passwordText).validate(NotEmpty.build(this)));


    }

    /**
     * Checks the values of username and password to ensure that it is properly
     * formatted and ready for submission.
     *
     * @return false if either value contains a quote, colon, semicolon or comma
     */
    public boolean validate(String name, String password) {


        // Each value is rejected if it contains any of the five characters, and the two are
        // checked independently. Example: "ann" with "pa;ss" returns false, while "ann" with
        // "pass" returns true. Empty strings pass here; emptiness is left to mValidatorForm.
        boolean isvalid = true;
        if (name.contains("'") || name.contains("\"") || name.contains(":") ||
                name.contains(";") || name.contains(",")) {
            isvalid = false;
        }
        if (password.contains("'") || password.contains("\"") || password.contains(":") ||
                password.contains(";") || password.contains(",")) {
            isvalid = false;
        }
        return isvalid;
    }

    /**
     * Request required permissions
     */
    public void requestPermissions() {

        // If any one of the six permissions is missing, all six are requested together with
        // request code 123, which onRequestPermissionsResult matches. GPSManager.init runs right
        // afterwards, without waiting for the user's answer, and runs again in the result callback
        // when everything is granted.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED

                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            ActivityCompat.requestPermissions(LoginActivity.this,
                    new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    123);

        }
        GPSManager.init(this);


    }

    /**
     * Each of the six permissions starts as granted in the map and is then overwritten by the
     * returned result, so only a permission reported as denied fails the check. Example: if the
     * user denies CAMERA, CAMERA maps to PERMISSION_DENIED and the Snackbar shows. If the request
     * is cancelled and both arrays are empty, every entry keeps its default and the granted branch
     * runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        errorMsg = "";
        switch (requestCode) {
            case 123: {
                // If request is cancelled, the result arrays are empty.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // grantResults is indexed in step with permissions.
                    perms.put(permissions[i], grantResults[i]);
                }
                // Check that all permissions were granted
                if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    GPSManager.init(this);
                    LogUtils.LOGD("LoginActivity", "Permissions Granted");

                } else {

                    Snackbar.make(mContainer, "Permissions Denied", Snackbar.LENGTH_SHORT).show();
                }

                break;
            }

        }
    }

    /**
     * Perform actions to show this activity's progress UI with text description.
     * Value is shown in a {@link ProgressDialog}
     *
     * @param progress True to show progress UI, false to make it disappear.
     */
    private void setProgress(boolean progress) {
        // Shows or hides the dialog with an empty message.
        setProgress(progress, "");
    }

    /**
     * Perform actions to show this activity's progress UI with text description.
     * Value is shown in a {@link ProgressDialog}
     *
     * @param progress True to show progress UI, false to make it disappear.
     * @param message  Text message describing progress
     */
    private void setProgress(boolean progress, String message) {
        // Skipped once the activity is finishing, when there may be no valid window for the
        // dialog. hide() keeps the dialog object so the next request can show it again; onDestroy
        // dismisses it for good.
        if (mProgressDialog != null && !isFinishing()) {
            mProgressDialog.setMessage(message);
            if (progress) {
                mProgressDialog.show();
            } else {
                mProgressDialog.hide();
            }
        }
    }

    /**
     * Perform actions to show view's progress UI
     *
     * @param progress True to show progress UI, false to make it disappear
     */
    private void setProgressView(boolean progress) {
        // GONE rather than INVISIBLE also removes the view from the layout while hidden.
        if (mProgress != null) {
            mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    private class LoginTask extends AsyncTask<String, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground, so the signing-in dialog is visible while
         * the request is sent.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getString(R.string.progress_signing_in));
        }

        /**
         * With successfulLogin false, it posts the credentials, device details, app version and
         * coordinates as form parameters to BASE_URL plus url_login, and passes a non-empty reply
         * to processReturnedJson. With it already true, it skips the network and routes by the
         * saved clock-in date instead. Outcomes travel through successfulLogin and errorMsg, not
         * the return value.
         */
        @Override
        protected Void doInBackground(String... params) {

            if (successfulLogin == false) {
                LogUtils.LOGD("LoginActivity", "Login User via Network");
                String url = Constants.BASE_URL + LoginActivity.this.getString(R.string.url_login);
                // Get coordinates here before proceeding
                double itslat = GPSManager.getLatitude();
                double itslon = GPSManager.getLongitude();
                LogUtils.LOGD("LoginActivity", "Lat: " + itslat + " Lon: " + itslon);
                Device device = Android.getDeviceDetail(LoginActivity.this);
                Map<String, String> param = new HashMap<String, String>();
                // Parameter keys come from string resources; every key except the username is
                // lower-cased before use.
                param.put(LoginActivity.this.getString(R.string.param_username), userName);
                param.put(LoginActivity.this.getString(R.string.param_password).toLowerCase(), password);
                param.put(LoginActivity.this.getString(R.string.param_model).toLowerCase(), device.getModel());
                param.put(LoginActivity.this.getString(R.string.param_manufacturer).toLowerCase(), device.getManufacturer());
                param.put(LoginActivity.this.getString(R.string.param_imei).toLowerCase(), device.getDeviceId());
                param.put(LoginActivity.this.getString(R.string.param_version).toLowerCase(), Android.getAppVersion(LoginActivity.this));
                param.put(LoginActivity.this.getString(R.string.param_latitude).toLowerCase(), Double.toString(itslat));
                param.put(LoginActivity.this.getString(R.string.param_longitude).toLowerCase(), Double.toString(itslon));

                // check if there is an internet connection
                if (NetworkConnectionStatus.isOnline(context)) {

                    // Connectivity was checked on the click and is checked again here. When
                    // offline, nothing is sent and only a Snackbar is posted, so successfulLogin
                    // stays false and onPostExecute shows errorMsg.
                    AnalyticsManager.sendEvent("Login", "request", userName);
                    try {
                        // createQueryStringForParameters turns the map into the POST body.
                        String postparams = StringUtils.createQueryStringForParameters(param);
                        String json = HttpUtil.doHttpPost(LoginActivity.this, url, postparams);
                        // The cached formlist preference is removed after every completed request,
                        // even when the reply is empty. This also leaves editor holding a live
                        // Editor, which processReturnedJson later uses to store the token.
                        editor = prefs.edit();
                        editor.remove("formlist");
                        editor.apply();
                        // An empty or null body counts as a failure with the empty-response
                        // message; only non-empty text is parsed.
                        if (TextUtils.isEmpty(json)) {

                            errorMsg = LoginActivity.this.getString(R.string.error_empty_response);
                            successfulLogin = false;

                        } else {

                            processReturnedJson(json);
                        }


                        LogUtils.LOGD("LoginActivity", "JSON length: " + (json == null ? 0 : json.length()));
                    } catch (Exception e) {
                        AnalyticsManager.sendEvent("Login", "failure", userName + " | " + e.getMessage());
                        // Any exception from building or sending the request ends the attempt. Its
                        // message becomes errorMsg, and successfulLogin is left as it was.
                        errorMsg = e.getMessage();
                    }
                } else {

                    // Snackbars are posted with runOnUiThread because doInBackground runs on a
                    // worker thread.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(mContainer, R.string.error_no_internet_login, Snackbar.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                // Already-logged-in branch: today's date, built in the same month-from-0 format as
                // setParams, is compared with the saved clock-in date. Equal dates go to
                // MainActivity. Otherwise, with GPS on, setParams opens the clock-in form; with
                // GPS off, a message is shown.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                String currentdate = year + "-" + month + "-" + day;
                String prefdate = PrefUtils.getClockinDate(getApplicationContext());

                LogUtils.LOGD("LoginActivity", "Pref Date: " + prefdate + " Current Date: " + currentdate);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(mContainer, getResources().getString(R.string.login_success), Snackbar.LENGTH_LONG).show();
                    }
                });
                // equalsIgnoreCase returns false when prefdate is null, so a missing clock-in date
                // leads to the clock-in path.
                if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(currentdate, prefdate)) {
                    LogUtils.LOGD("LoginActivity", "Date Equal");
                    gotoMain();
                } else if (GPSManager.isGpsEnabled()) {
                    LogUtils.LOGD("LoginActivity", "Date Unequal");
                    setParams();
                } else {

                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.make(mContainer, getResources().getString(R.string.error_gps_disabled), Snackbar.LENGTH_LONG).show();
                        }
                    });

                }
                LogUtils.LOGD("LoginActivity", "Login Success");

            }


            // Returns null as the Void result; onPostExecute reads the shared fields instead.
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground. When mIsFirstTime is set,
         * processReturnedJson has already opened the reset-password screen, so nothing more
         * happens. On success with no stored forms, it starts GetUserDataTask and reads the FCM
         * token; with forms present, it copies the user's id, name, group and first-login flag
         * into preferences. On failure, it clears the password, hides the dialog and shows
         * errorMsg.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mLoginButton.setEnabled(true);
            setProgressView(false);
            if (!mIsFirstTime) {
                if (successfulLogin) {
                    AnalyticsManager.sendEvent("Login", "success", userName);
                    // Check if form (offline functionality) exists in the database
                    // else initiate a call
                    db = ((SMEApp) getApplication()).getDb();
                    // A form count below 1 means no forms are stored locally, so the user's data
                    // is fetched now when a connection exists.
                    if (db.getFormCount() < 1) {
                        LogUtils.LOGD("LoginActivity", "Fetch user data for offline operation");

                        if (NetworkConnectionStatus.isOnline(context)) {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new GetUserDataTask().execute();
                                    // getToken can return null before a token has been generated;
                                    // the value is only logged here.
                                    fcmToken = FirebaseInstanceId.getInstance().getToken();
                                    Log.d("LoginActivity", "Refreshed token: " + fcmToken);
                                }
                            });


                        } else {

                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(mContainer, R.string.error_no_internet_login, Snackbar.LENGTH_LONG).show();
                                }
                            });

                        }
                    } else {
                        // position is removed before the user details are written, and commit
                        // writes each change synchronously.
                        editor = prefs.edit();
                        editor.remove("position");
                        editor.commit();
                        if (user != null) {
                            editor.putString("userId", String.valueOf(user.getUserId()));
                            editor.putString("userName", user.getLoginName());
                            editor.putString("userType", user.getUserGroup());
                            editor.putBoolean("firstLogin", user.isFirstTimeLogin());
                            editor.commit();
                        }
                    }

                } else {

                    AnalyticsManager.sendEvent("Login", "failure", userName + " | " + errorMsg);

                    if (passwordText != null) {
                        passwordText.setText("");
                    }
                    // The signing-in dialog is hidden on this failure path.
                    setProgress(false);

                    LogUtils.LOGE("LoginActivity", "Error: " + errorMsg);
                    Snackbar.make(mContainer, errorMsg, Snackbar.LENGTH_LONG).show();
                }
            }
        }

        /**
         * This method will process the JSON object returned by the server
         *
         * @param jsonResult JSON object returned by the server
         */
        private void processReturnedJson(String jsonResult) {

            // Parses the login reply on the worker thread. A reply with a user object is checked
            // in order for first-time login, a newer app version, a blocked account and an empty
            // zone. A passing user is saved to the database and routed to password reset,
            // MainActivity or the clock-in form. A reply without a user object is a failure whose
            // message becomes errorMsg. The database opened here is closed in finally.
            if (jsonResult == null) {
                AnalyticsManager.sendEvent("Login", "failure", userName + " |  jsonResult is null");
            } else {
                Device device = Android.getDeviceDetail(LoginActivity.this);

                String imei = device.getDeviceId();
                String imsi = device.getImsi();

                LogUtils.LOGD("LoginActivity", "KEY: " + imei);
                // The IMSI is stored as the database passphrase before the database is opened; the
                // IMEI is only logged.
                PrefUtils.setPassphrase(context, imsi);
                // SQLCipher's native libraries must be loaded before any database is opened.
                SQLiteDatabase.loadLibs(LoginActivity.this);

                // openDatabase returns the database from SMEApp, which is opened here and closed
                // in the finally block whatever the outcome.
                db = ((SMEApp) getApplication()).openDatabase();
                db.open();

                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);

                    String serverUpdateTimestampString;
                    // A reply without a timestamp is treated as 0, which is never newer than a
                    // stored timestamp of 0 or more.
                    if (jsonObject.has("timestamp")) {
                        serverUpdateTimestampString = jsonObject.getString("timestamp");
                    } else {
                        serverUpdateTimestampString = "0";
                    }
                    String prefUpdateTimestampString = PrefUtils.getUpdateTimestamp(context);
                    // Both strings must parse as longs. A non-numeric value throws
                    // NumberFormatException, which the generic handler below reports as a
                    // server-response error.
                    final long serverUpdateTimestamp = Long.parseLong(serverUpdateTimestampString);
                    long prefUpdateTimestamp = Long.parseLong(prefUpdateTimestampString);
                    final String updateTimestampString = serverUpdateTimestampString;

                    if (jsonObject.has("user")) {

                        LogUtils.LOGD("LoginActivity", "User object received");

                        JSONObject userObject = jsonObject.getJSONObject("user");

                        // Get the status of the user
                        JSONObject statusObject = userObject.getJSONObject("status");
                        String statusIdString = statusObject.getString("status_id");
                        int statusId;
                        // A non-numeric status_id becomes 0, which matches neither special status
                        // 2 nor 3.
                        if (TextUtils.isDigitsOnly(statusIdString)) {
                            statusId = Integer.parseInt(statusIdString);
                        } else {
                            statusId = 0;
                        }

                        // The first-time flag is cleared on each reply with a user object and set
                        // again only when the log number or status calls for it.
                        PrefUtils.clearFirstTime(LoginActivity.this);
                        if (userObject.has("logno")) {

                            // Check if first time log in, or reset password
                            LogUtils.LOGD("LoginActivity", "logno: " + userObject.getString("logno"));
                            int logNo = Integer.parseInt(userObject.getString("logno"));


                            // First time means log number 1 or status 2. Example: logno "1" with
                            // status "4" sets it, logno "5" with status "2" also sets it, and
                            // logno "5" with status "4" does not.
                            mIsFirstTime = (logNo == 1 || statusId == 2);
                            if (mIsFirstTime) {
                                PrefUtils.markFirstTime(LoginActivity.this);
                            }
                        }

                        int currentVersion;

                        // The server version is scaled to an int by multiplying by 1000 and
                        // truncating, then compared with the installed app code; "2.1" gives 2100
                        // and "1.25" gives 1250. A missing version, or one without a dot, becomes
                        // 0 and cannot exceed a positive installed code.
                        if (userObject.has("version") && userObject.getString("version").contains(".")) {
                            currentVersion = (int) (1000 * Double.parseDouble(userObject.getString("version")));
                        } else {
                            currentVersion = 0;
                        }
                        int installedVersion = Android.getAppCode(LoginActivity.this);
                        LogUtils.LOGD("LoginActivity", "Server version: " + currentVersion);

                        // When the server version is higher, stored forms and app data are
                        // deleted, the update URL opens in a browser and this screen finishes. The
                        // return skips all login handling and leaves successfulLogin false.
                        if (currentVersion > installedVersion) {
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginActivity.this, getString(R.string.update_available), Toast.LENGTH_LONG).show();
                                }
                            });

                            getContentResolver().delete(SalesForceContract.Forms.buildFormsUri(), null, null);
                            DataUtil.deleteAll(LoginActivity.this);
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(LoginActivity.this.getString(R.string.url_update)));
                            startActivity(browserIntent);
                            finish();
                            return;
                        }
                        // Status 3 is reported as a blocked account before the zone is checked.
                        if (statusId == 3) {

                            successfulLogin = false;
                            errorMsg = getString(R.string.error_account_blocked);

                        } else if (!userObject.getString("zone").equals("")) {
                            // A user with a non-empty zone is accepted: the account and auth token
                            // are registered with AccountUtils, and the local user row is replaced
                            // below.
                            AnalyticsManager.sendEvent("Login", "success", userName);
                            successfulLogin = true;
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar.make(mContainer, R.string.login_success, Snackbar.LENGTH_SHORT).show();
                                }
                            });
                            LogUtils.LOGI("LoginActivity", userName);

                            String email = userObject.getString("email");
                            String firstname = userObject.getString("firstname");
                            String lastname = userObject.getString("lastname");
                            userId = userObject.getString("id");
                            token = userObject.getString("access_token");

                            AccountUtils.setActiveAccount(LoginActivity.this, userName);
                            AccountUtils.setAuthToken(LoginActivity.this, token);

                            AccountUtils.getSyncAccount(LoginActivity.this);

                            // Refresh user data when another user logs in or the server data is newer
                            user = db.getUser();
                            // The previously stored user decides whether server data is downloaded
                            // again. No refresh happens when the login name matches and the server
                            // timestamp is not newer, or when offline; otherwise clocking is
                            // cleared, GetUserDataTask starts and the new timestamp is saved.
                            // Because && binds tighter than ||, being offline alone skips the
                            // refresh. Example: same name, server 200 and stored 100 refreshes;
                            // same name, server 100 and stored 200 does not.
                            if (user != null) {

                                String dbloginname = user.getLoginName();
                                if (dbloginname.equals(userName) && serverUpdateTimestamp <= prefUpdateTimestamp || !NetworkConnectionStatus.isOnline(context)) {
                                    if (!NetworkConnectionStatus.isOnline(context)) {
                                        LoginActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Snackbar.make(mContainer, R.string.error_no_internet_login, Snackbar.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                } else {
                                    // An AsyncTask must be started from the UI thread, so the task
                                    // is launched inside runOnUiThread.
                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            editor = prefs.edit();
                                            editor.putString("clocking", null);
                                            editor.commit();
                                            new GetUserDataTask().execute();
                                            PrefUtils.setUpdateTimestamp(context, updateTimestampString);

                                        }
                                    });

                                }
                            }
                            // With no forms stored, onPostExecute downloads the data: keep its timestamp too
                            if (db.getFormCount() < 1) {
                                PrefUtils.setUpdateTimestamp(context, updateTimestampString);
                            }

                            // A fresh User is built from the reply. deleteUser runs before
                            // insertUser, so the new record replaces the old one.
                            user = new User();

                            db.deleteUser();


                            user.setFirstName(firstname);
                            user.setLastName(lastname);
                            user.setUserId(Integer.parseInt(userObject.getString("id")));
                            // editor is the Editor taken in doInBackground just before this method
                            // was called.
                            editor.putString("token", token);
                            editor.commit();
                            user.setLoginName(userName);
                            user.setEmail(email);
                            user.setPassword(password);
                            user.setAccessToken(token);
                            user.setFirstTimeLogin(mIsFirstTime);
                            user.setUserGroup(userObject.getJSONObject("group").getString("name"));
                            // Region, zone and territory manager are stored upper-cased; agency
                            // and phone are stored as received.
                            user.setRegion(userObject.getString("region").toUpperCase());
                            user.setAgency(userObject.getString("agency"));
                            user.setZone(userObject.getString("zone").toUpperCase());
                            user.setTerritoryManager(userObject.getString("territorymanager").toUpperCase());
                            user.setPhoneNumber(userObject.getString("phone"));
                            db.insertUser(user);

                            // Use variable userId to be passed as a parameter instead of calling db

                            userId = Integer.toString(user.getUserId());
                            token = user.getAccessToken();
                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            // Same month-from-0 format as elsewhere. It is compared with the
                            // clocking preference, which the refresh branch above sets to null
                            // once its runnable has run.
                            String currentdate = year + "-" + month + "-" + day;
                            String prefdate = prefs.getString("clocking", null);

                            LogUtils.LOGD("LoginActivity", "Pref Date: " + prefdate + " Current Date: " + currentdate);

                            // Routing order: a first-time user goes to ResetPasswordActivity with
                            // type 1 and this screen finishes. Otherwise a matching clocking date
                            // opens MainActivity, GPS on opens the clock-in form through
                            // setParams, and GPS off only shows a message.
                            if (mIsFirstTime) {
                                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                                finish();
                            } else if (currentdate.equals(prefdate)) {
                                LogUtils.LOGD("LoginActivity", "Date Equal");
                                gotoMain();
                            } else if (GPSManager.isGpsEnabled()) {

                                LogUtils.LOGD("LoginActivity", "Date Unequal");
                                setParams();
                            } else {

                                Snackbar.make(mContainer, getResources().getString(R.string.error_gps_disabled), Snackbar.LENGTH_LONG).show();

                            }

                        } else {
                            // An empty zone fails the login with the no-zone message.
                            AnalyticsManager.sendEvent("Login", "failure", userName + " | failed because zone is empty.");
                            successfulLogin = false;
                            errorMsg = getString(R.string.error_no_zone);

                        }

                    } else {
                        // Without a user object, the reply's message field is the error text. A
                        // reply that also lacks message throws JSONException, which is handled
                        // below.
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgress(false);
                            }
                        });

                        errorMsg = jsonObject.getString("message");
                        AnalyticsManager.sendEvent("Login", "failure", userName + " | " + errorMsg);
                        LogUtils.LOGE("LoginActivity", errorMsg);
                        successfulLogin = false;
                    }

                } catch (JSONException exc) {
                    // Malformed JSON, or a missing required field such as zone or status, ends
                    // here with the generic server-response message.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(false);
                        }
                    });
                    LogUtils.LOGE("LoginActivity", exc.toString());
                    errorMsg = getString(R.string.error_server_response);
                    AnalyticsManager.sendEvent("Login", "failure", userName + " | " + exc.getMessage());
                    successfulLogin = false;

                } catch (Exception e) {

                    // Any other exception, such as a failed number parse, gets the same message
                    // but is reported as a different analytics event.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgress(false);
                        }
                    });
                    LogUtils.LOGE("LoginActivity", e.toString(), e);

                    AnalyticsManager.sendEvent("Login", "exception", userName + " | " + e.getMessage());
                    errorMsg = getString(R.string.error_server_response);
                    successfulLogin = false;
                } finally {
                    // Closed on every path; later code fetches the database again through getDb.
                    db.close();
                }

            }
        }

    }

    /**
     * Downloads the user's data for offline use with the userId and token set by the login,
     * showing a download dialog while it runs. When DataUtil reports "OK", it stores the user in
     * preferences and routes the same way as processReturnedJson, reading first-time status from
     * PrefUtils. Any other result only shows a download-failed Snackbar.
     */
    private class GetUserDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so this runnable executes at once,
            // before doInBackground starts.
            LoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Snackbar.make(mContainer, R.string.downloading_data, Snackbar.LENGTH_SHORT).show();
                    setProgress(true, getString(R.string.downloading_data));
                }
            });

        }

        @Override
        protected String doInBackground(String... params) {
            // DataUtil.getUserJson performs the download and reports its outcome as a string, with
            // "OK" meaning success.
            String result = DataUtil.getUserJson(LoginActivity.this, userId, token);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            setProgressView(false);
            LogUtils.LOGD("LoginActivity", "R: " + result);
            if (result.equals("OK")) {

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Snackbar.make(mContainer, R.string.data_download_success, Snackbar.LENGTH_SHORT).show();
                    }
                });

                // Same preference update as the forms-present branch of LoginTask.onPostExecute.
                editor = prefs.edit();
                editor.remove("position");
                editor.commit();

                if (user != null) {
                    editor.putString("userId", String.valueOf(user.getUserId()));
                    editor.putString("userName", user.getLoginName());
                    editor.putString("userType", user.getUserGroup());
                    editor.putBoolean("firstLogin", user.isFirstTimeLogin());
                    editor.commit();

                }

                editor.putBoolean("firstLogin", true);

                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);
                String currentdate = year + "-" + month + "-" + day;
                // When this task was started from the refresh branch of processReturnedJson,
                // clocking was set to null just before. The equality check below then fails, and
                // the clock-in form or the GPS message follows.
                String prefdate = prefs.getString("clocking", null);

                LogUtils.LOGD("LoginActivity", "Pref Date: " + prefdate + " Current Date: " + currentdate);
                // First-time status comes from PrefUtils, set by markFirstTime in
                // processReturnedJson, rather than from mIsFirstTime.
                if (PrefUtils.isFirstTime(LoginActivity.this)) {
                    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                } else if (currentdate.equals(prefdate)) {
                    LogUtils.LOGD("LoginActivity", "Date Equal");
                    gotoMain();
                } else if (GPSManager.isGpsEnabled()) {

                    LogUtils.LOGD("LoginActivity", "Date Unequal");
                    setParams();
                } else {

                    Snackbar.make(mContainer, getResources().getString(R.string.error_gps_disabled), Snackbar.LENGTH_LONG).show();

                }

            } else {
                // On any other result the user stays on this screen with the progress view hidden.
                Snackbar.make(mContainer, getResources().getString(R.string.data_download_failed), Snackbar.LENGTH_LONG).show();
            }

        }
    }
}
