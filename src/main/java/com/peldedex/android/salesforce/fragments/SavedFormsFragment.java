/*
 * Lists the surveys saved in the local database and lets the user open one or upload all of them.
 * When the activity is created, load joins each Survey with its Form and Respondent into string
 * maps for MenuAdapter, and calls showError when there are none; onRetry reloads. A list tap fills
 * the shared form and intent fields, and GetJsonTask reads both: it downloads and stores the form
 * JSON only when no local copy exists, then starts the intent. The save button and the options
 * badge both start uploads; the save button's path reloads the list and resets the badge
 * afterward.
 */
package com.peldedex.android.salesforce.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.MenuAdapter;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.Respondent;
import com.peldedex.android.salesforce.model.Survey;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.ui.BaseActivity;
import com.peldedex.android.salesforce.ui.FormsActivity;
import com.peldedex.android.salesforce.ui.LoginActivity;
import com.peldedex.android.salesforce.ui.SettingActivity;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.SynchronizeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavedFormsFragment extends ErrorListFragment {
    private MenuAdapter adapter;
    private ProgressDialog progressDialog;
    private SynchronizeData synchronize;
    /**
     * These are static, so the values outlive any one fragment instance; onCreateView overwrites
     * userId and userType only when the key exists, otherwise the earlier value stays.
     */
    private static SharedPreferences prefs;
    private static String userId;
    private static String userType;
    /**
     * A list tap sets form and intent, and GetJsonTask reads them later; a new tap overwrites
     * both, and a running task uses whichever values are current when it reaches them.
     */
    private Form form;
    private Intent intent;
    /**
     * Badge count view; stays null until onCreateOptionsMenu runs, which is why the upload
     * callback checks it.
     */
    private TextView tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if(prefs.contains("userId")){
            userId = prefs.getString("userId","");
        }
        if(prefs.contains("userType")){
            userType = prefs.getString("userType","");
        }

        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.fragment_saved_forms, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The maps built in load carry only name, surveyid and id, so for those maps the
                // code, url, type and description extras are put as null.
                final HashMap<String,String> map = adapter.getItem(position);
                form = new Form();
                intent = new Intent(getContext(),FormsActivity.class);
                intent.putExtra("id", map.get("id"));
                // id and formId both carry the form id taken from the survey.
                intent.putExtra("formId", map.get("id"));
                intent.putExtra("code", map.get("code"));
                intent.putExtra("name", map.get("name"));
                intent.putExtra("url", map.get("url"));
                intent.putExtra("type", map.get("type"));
                intent.putExtra("description", map.get("description"));
                intent.putExtra("surveyid", map.get("surveyid"));
                // The id must be numeric text; anything else throws NumberFormatException here on
                // the UI thread.
                form.setFormId(Integer.parseInt(map.get("id")));
                form.setFormName(map.get("name"));
                form.setFormDescription(map.get("description"));
                new GetJsonTask().execute(map.get("id"));
            }
        });

        final FloatingActionButton saveFab = (FloatingActionButton) view.findViewById(R.id.save_fab);

        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the button blocks a second upload while one runs; it is re-enabled
                // only in onPostExecute, and only while the fragment is still added.
                saveFab.setEnabled(false);
                ((BaseActivity) getContext()).onRefreshingStateChanged(true);
                // Taken now, so the queueing goes on if the user leaves the screen meanwhile.
                final Context context = getContext().getApplicationContext();
                // getString needs an attached fragment, so the string is read here on the UI
                // thread instead of inside doInBackground.
                final String callback = getString(R.string.upload_saved_forms_param);

                AsyncTask asyncTask = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {


                        // Each upload overwrites message, so the toast shows only the last
                        // survey's result; with three surveys it shows the third, and with none it
                        // shows this default.
                        String message = "No data to upload.";
                        SalesForceDatabase db = new SalesForceDatabase(context).open();
                        List<Survey> surveyList = db.getSurveys();
                        for (Survey survey : surveyList) {
                            // A fresh SynchronizeData is made per survey and kept in the shared
                            // synchronize field.
                            synchronize = new SynchronizeData(context);
                            message = synchronize.uploadJson(survey.getFormId(), survey.getRespondentId(), callback);

                        }
                        db.close();
                        return message;
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        // Nothing is left to show once the user has left the screen.
                        if (!isAdded()) {
                            return;
                        }
                        Toast.makeText(
                                getContext(),
                                o.toString(),
                                Toast.LENGTH_LONG)
                                .show();
                        // Reloads from the database so the list shows whatever the uploads
                        // changed.
                        load();
                        if(tv!=null) {
                            tv.setText("0");
                        }
                        ((BaseActivity) getContext()).onRefreshingStateChanged(false);
                        saveFab.setEnabled(true);
                    }
                };
                asyncTask.execute();
            }
        });


        infoView = view.findViewById(R.id.info);
        Button retryButton = (Button) view.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // load runs here, not in onCreateView, because it needs listView, which onCreateView
        // assigns.
        load();
    }

    /**
     * Queries the database on the calling thread and replaces the adapter on each call.
     */
    public void load() {
        // load surveys
        SalesForceDatabase db = new SalesForceDatabase(getContext()).open();
        List<Survey> surveyList = db.getSurveys();

        List<HashMap<String, String>> itemData = new ArrayList<>();

        for (Survey survey : surveyList) {
            HashMap<String, String> item = new HashMap<>();

            // getFormId is text, parsed to look up the form; a missing form gives null, handled
            // below.
            Form form = db.getForm(Integer.parseInt(survey.getFormId()));
            Respondent respondent =  db.getRespondent(survey.getRespondentId());
            // Example: form "Visit" and respondent named "R1" give "Visit - R1"; a missing
            // respondent or an empty name gives "Visit - 42", using survey id 42; a missing form
            // gives the fixed "ValidatorForm".
            item.put("name",
                    form == null ? "ValidatorForm" : form.getFormName() + " - " + (respondent != null && !respondent.getName().isEmpty() ? respondent.getName() : survey.getSurveyId()));
            item.put("surveyid", "" + survey.getSurveyId());
            item.put("id", "" + survey.getFormId());
            itemData.add(item);
        }
        db.close();
        adapter = new MenuAdapter(getActivity(), itemData,1);
        listView.setAdapter(adapter);

        // Only the empty case changes the error view here; a non-empty list does not hide it.
        if (itemData.isEmpty()) {
            showLoadingError();
        }
    }

    @Override
    protected void onRetry() {
        load();
    }

    private void showLoadingError() {
        showError();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Because this item uses a custom action view, taps go to the badge listener below and not
        // to onOptionsItemSelected.
        MenuItem uploadItem = menu.add(Menu.NONE, 2, Menu.NONE, "Upload Data");
        uploadItem.setIcon(R.drawable.ic_upload);
        uploadItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        uploadItem.setActionView(R.layout.action_badge);
        View badge = uploadItem.getActionView();
        tv = (TextView) badge.findViewById(R.id.badge_tv);
        ImageView img = (ImageView) badge.findViewById(R.id.badge_img);
        img.setBackgroundResource(R.drawable.badge_background);
        badge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This path uploads without the save button's progress state, and the badge is set
                // to 0 right away, before the upload finishes.
                if (NetworkConnectionStatus.isOnline(getContext())) {
                    synchronize = new SynchronizeData(getContext());
                    synchronize.uploadJsonAsynchronous(null);
                    tv.setText("0");
                } else
                    Toast.makeText(getContext(),
                            "No internet connectivity.", Toast.LENGTH_LONG)
                            .show();

            }
        });


        super.onCreateOptionsMenu(menu,inflater);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.action_settings:
                Intent settingIntent = new Intent(getContext(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.action_logout:
                DataUtil.deleteSession(getContext());
                Intent loginIntent= new Intent(getContext(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so Back cannot
                // return to screens from the ended session.
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
                break;
        }
        // The super result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a form id and downloads that form's JSON only when no local copy exists. It then opens
     * the prepared intent, or shows the error when the download failed.
     */
    private class GetJsonTask extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog is kept in the shared field so onPostExecute can dismiss it; an error
                // while showing it is only logged.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            }catch (Exception e){
                LogUtils.LOGE("SavedFormsFragment", e.getMessage());
            }

        }


        @Override
        protected String doInBackground(String... params) {

            // params[0] is the form id passed by the list tap.
            String code = params[0];
            final SalesForceDatabase db = new SalesForceDatabase(getContext()).open();
            Form formCheck = db.getForm(Integer.parseInt(code));
            if(formCheck == null) {
                // Example: for id 7 the URL is BASE_URL, then the form-detail path, then
                // "?id=7&token=", then the auth token.
                String itsurl = Constants.BASE_URL + getContext().getString(R.string.url_form_detail)+"?" + "id" + "=" + code + "&token="+ AccountUtils.getAuthToken(getContext());
                String json = null;
                try {
                    json = HttpUtil.doHttpGet(getContext(),itsurl,null);
                }catch(final Exception e){
                    try {
                        // Toasts must be shown on the main thread, hence runOnUiThread;
                        // getActivity can be null after detach, which the outer catch logs.
                        getActivity().runOnUiThread(
                                new Runnable( ) {
                                    public void run( ) {
                                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                        );
                    }catch (Exception ex){
                        LogUtils.LOGE("SavedFormsFragment", e.getMessage());
                    }
                }

                // A failed request gives "" (or null if it threw). Nothing is stored then, so a
                // later tap downloads the form again, and the form does not open.
                if (TextUtils.isEmpty(json)) {
                    db.close();
                    return "";
                }
                // The downloaded JSON goes into the shared form; it is inserted when no row has
                // that id yet and updated otherwise.
                form.setFormJson(json);
                if(db.getForm(form.getFormId()) == null){
                    db.insertForm(form);
                }else{
                    db.updateForm(form);

                }

            }

            db.close();
            // null means the form is now stored locally, either just downloaded or already cached.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before the isAdded check, so it closes even when nothing
            // opens.
            progressDialog.dismiss();
            // Nothing opens once the user has left the screen.
            if (!isAdded()) {
                return;
            }
            // A failed download returns "", and the server error is shown instead of the form.
            if (s != null) {
                Toast.makeText(getContext(), R.string.server_error, Toast.LENGTH_LONG).show();
                return;
            }
            startActivity(intent);
        }
    }

}
