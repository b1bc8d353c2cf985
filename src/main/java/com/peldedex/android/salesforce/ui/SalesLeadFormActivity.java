/*
 * Edits one sales lead, chosen by the lead_id extra, and sends the changes to the server or queues
 * them for later. onCreate loads the lead from the local database, fills the form and selects its
 * status in the status spinner, whose listener keeps saleLeadStatus current. Save writes location,
 * comment and status into the lead and updates it locally. When online it then runs
 * SubmitSalesTask to post a JSON string; when offline it stores the same string as an OfflineForm.
 * The offline path opens SalesLeadActivity at once, and the online path does so after a post that
 * does not throw.
 */
package com.peldedex.android.salesforce.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.OfflineForm;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.StringUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This activity is used to edit Sales Lead data
 */

public class SalesLeadFormActivity extends BaseActivity implements AdapterView.OnItemSelectedListener
{

    /**
     * These fields are static, so every instance shares them, and they keep values from an earlier
     * instance when the keys below are absent.
     */
    private static SharedPreferences prefs;
    private static String userName;
    private static String userId;
    private ProgressBar mProgressBar;

    private String saleLeadStatus;
    private String baseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_salesleads);
        setContentView(R.layout.activity_saleslead_form);

        // Send screen view to GA
        AnalyticsManager.sendScreenView("SalesLeadForm");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // userId is assigned only when the key exists; otherwise it keeps whatever an earlier
        // instance stored, or null.
        if (prefs.contains("userId"))
            userId = prefs.getString("userId", "");

        if (prefs.contains("userName"))
            userName = prefs.getString("userName", "");

        baseUrl = Constants.BASE_URL;

        final Toolbar toolbar = getActionBarToolbar();

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        TextView formNameText = (TextView) findViewById(R.id.formnametxt);
        Typeface font_normal = Typeface.createFromAsset(getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
        formNameText.setTypeface(font_normal);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

        final EditText transactionDate = (EditText) findViewById(R.id.transactionDate);
        final EditText customerNameEt = (EditText) findViewById(R.id.customerName);
        // A null key listener stops typing into the date and customer fields, which are filled
        // below from the lead and the clock.
        transactionDate.setKeyListener(null);
        customerNameEt.setKeyListener(null);
        final EditText locationEt = (EditText) findViewById(R.id.location);
        final EditText commentEt = (EditText) findViewById(R.id.comment);

        Spinner leadStatusSpinner = (Spinner) findViewById(R.id.leadStatusSpinner);

        leadStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // saleLeadStatus holds the spinner's current text and is what Save writes and
                // posts; it is null until the spinner reports a selection.
                saleLeadStatus = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when lead_id is missing, and the lookup below then uses 0.
        int lead_id = bundle.getInt("lead_id");

        SalesForceDatabase db = new SalesForceDatabase(this);
        db.open();

        // The lead is read once, before the Save listener is built; that listener captures this
        // object and changes it in place.
        final SaleLead saleLead = db.getSaleLead(lead_id);
        db.close();

        Spinner actionSpinner = (Spinner) findViewById(R.id.actionSpinner);

        Button saveButton = (Button) findViewById(R.id.btnSave);

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String comment = commentEt.getText().toString();
                String location = locationEt.getText().toString();
                // With id 7, status Open, comment He said "hi" and an empty location, the string
                // built below is {"id":7,"status":"Open","comments":"He said
                // \"hi\"","location":""}.
                int id = saleLead.getId();

                // The same string is posted online or queued offline, so both paths carry
                // identical content. The text values are quoted and escaped as JSON strings.
                String editSalesLeadJSON = "{\"id\":" + id + ",\"status\":" + JSONObject.quote(saleLeadStatus) + ",\"comments\":" + JSONObject.quote(comment) + ",\"location\":" + JSONObject.quote(location) + "}";

                SalesForceDatabase db = new SalesForceDatabase(getApplicationContext());
                db.open();
                // The local row is updated before the network check, so the edit is kept locally
                // whichever branch runs.
                saleLead.setLocation(location);
                saleLead.setComments(comment);
                saleLead.setStatus(saleLeadStatus);

                db.updateLead(saleLead);

                if (NetworkConnectionStatus.isOnline(getApplicationContext()))
                {
                    // Perform long tasks in background thread and keep user posted with Toast
                    SubmitSalesTask submitSalesTask = new SubmitSalesTask();
                    submitSalesTask.execute(editSalesLeadJSON);
                }
                else
                {
                    OfflineForm offlineForm = new OfflineForm();
                    offlineForm.setName("Sale Lead:" + saleLead.getCustomername());
                    // The record is stored with upload status 0 and carries the exact JSON the
                    // online path would post.
                    offlineForm.setUploadStatus(0);
                    offlineForm.setJson(editSalesLeadJSON);

                    db.insertFile(offlineForm);
                    Toast.makeText(getApplicationContext(), "Saved Offline", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), SalesLeadActivity.class);
                    startActivity(intent);
                }
                // The handle is closed in both branches; SubmitSalesTask does not use it.
                db.close();
            }
        });

        if (saleLead != null)
        {
            String customername = saleLead.getCustomername();
            String status = saleLead.getStatus();
            Date dNow = new Date();
            // The transaction date shows the time the form was opened, as year/month/day with
            // 24-hour time, and is not a value stored on the lead.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            formNameText.setText(customername);
            customerNameEt.setText(customername);
            locationEt.setText(saleLead.getLocation());
            commentEt.setText(saleLead.getComments());
            transactionDate.setText(ft.format(dNow));

            // getPosition returns -1 when the stored status is not one of the spinner's items.
            ArrayAdapter leadStatusSpinnerAdapter = (ArrayAdapter)leadStatusSpinner.getAdapter();
            int spinnerPostion = leadStatusSpinnerAdapter.getPosition(status);
            leadStatusSpinner.setSelection(spinnerPostion);
        }

        // Add Listener for Spinner
        actionSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /***
     * Asynchronous class to update Sales Leads data on server
     *
     */
    private class SubmitSalesTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the toast can be shown
            // directly.
            Toast.makeText(getApplicationContext(), "Uploading..", Toast.LENGTH_LONG).show();

        }

        @Override
        protected String doInBackground(String... data)
        {

            String jsonStr = data[0];

            // Starts as null, so an exception in the request shows the server error.
            String json = null;

            try
            {
                String url = baseUrl + "uploadApi/leadedit";

                Map<String, String> params = new HashMap<String, String>();

                // The JSON string goes out as the single form field json_data, in a parameter
                // string that StringUtils builds from this map.
                params.put("json_data", jsonStr);


                String postparams = StringUtils.createQueryStringForParameters(params);
                json = HttpUtil.doHttpPost(SalesLeadFormActivity.this, url, postparams);

                // doInBackground runs off the main thread, so starting SalesLeadActivity is posted
                // to the UI thread; this line is reached only when the post did not throw.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(getApplicationContext(), SalesLeadActivity.class);
                        startActivity(intent);
                    }
                });

                // Send event to GA
                AnalyticsManager.sendEvent("Forms", "submit", userName);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return json;

        }

        @Override
        protected void onPostExecute(String result)
        {
            // A null result means the post threw before json was set or the helper returned null,
            // and either case shows the server error toast; any non-null reply counts as uploaded.
            if (result == null)
                Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), "Uploaded", Toast.LENGTH_LONG).show();

        }
    }
}
