/*
 * Lists the forms the server returns for the stored user and opens a tapped form in FormsActivity
 * along with its JSON definition. A support-library loader with id 16 runs LoadMenuTask, which
 * GETs the forms endpoint and parses the reply with FormParser. onLoadFinished then either binds
 * the list to a MenuAdapter or shows the error view. A row tap copies that row's map values into
 * an Intent held in a field, and GetJsonTask downloads the form's url and adds the reply before
 * starting the activity. onRetry re-creates the loader once showLoadingError has destroyed it.
 */
package com.peldedex.android.salesforce.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.MenuAdapter;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.ui.FormsActivity;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.AsyncLoader;
import com.peldedex.android.salesforce.util.FormParser;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostedFormsFragment extends ErrorListFragment implements LoaderManager.LoaderCallbacks<List<HashMap<String, String>>> {

    /**
     * Static, so the preferences handle and the user values read in onCreateView are shared by
     * every instance of this fragment and outlive any one view.
     */
    private static SharedPreferences prefs;
    private MenuAdapter adapter;
    /**
     * Built in the click handler and completed later by GetJsonTask.onPostExecute, so a second tap
     * replaces the Intent that a still-running task will launch.
     */
    private Intent intent;
    private Form form;
    /**
     * Shown in GetJsonTask.onPreExecute and dismissed in its onPostExecute, so it covers the whole
     * form download.
     */
    private ProgressDialog progressDialog;
    /**
     * These are overwritten only when the preference key exists, so a missing key keeps an earlier
     * instance's value or null. String concatenation in onCreateLoader turns a null into the text
     * "null".
     */
    private static String userId;
    private static String userType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        setHasOptionsMenu(true);
        if (prefs.contains("userId")) {
            userId = prefs.getString("userId", "");
        }
        if (prefs.contains("userType")) {
            userType = prefs.getString("userType", "");
        }
        View view = inflater.inflate(R.layout.fragment_posted_form, container,
                false);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long arg) {
                // adapter is assigned only in onLoadFinished, so rows can be tapped only after a
                // non-empty load.
                HashMap<String, String> menuHash = adapter.getItem(position);
                form = new Form();
                intent = new Intent(getContext(), FormsActivity.class);
                intent.putExtra("form_id", menuHash.get("form_id"));
                intent.putExtra("formId", menuHash.get("form_id"));
                intent.putExtra("code", menuHash.get("code"));
                intent.putExtra("name", menuHash.get("name"));
                intent.putExtra("url", menuHash.get("url"));
                intent.putExtra("type", menuHash.get("type"));
                intent.putExtra("description", menuHash.get("description"));
                intent.putExtra("surveyid", menuHash.get("surveyid"));
                // Rows without a form_id get a toast and no download. Otherwise form_id must be a
                // decimal string such as "12", since Integer.parseInt throws on anything else.
                if (menuHash.get("form_id") != null) {
                    form.setFormId(Integer.parseInt(menuHash
                            .get("form_id")));
                    form.setFormName(menuHash.get("name"));
                    form.setFormDescription(menuHash
                            .get("description"));
                    // args[0] is the form id and args[1] the endpoint path; doInBackground reads
                    // only args[1].
                    new GetJsonTask().execute(menuHash.get("form_id"), menuHash.get("url"));
                } else {
                    Toast.makeText(getContext(), "ValidatorForm is null", Toast.LENGTH_LONG).show();
                }
            }

        });
        infoView = view.findViewById(R.id.empty);
        Button retryButton = (Button) view.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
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
        // Id 16 is shared with onRetry and showLoadingError. initLoader reuses a loader that
        // already exists under that id, so after a configuration change the cached list is
        // delivered again without a new download.
        getActivity().getSupportLoaderManager().initLoader(16, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds item id 2 titled Refresh; setShowAsAction is called only when Android.isHoneycomb()
        // returns true.
        final MenuItem aItem = menu.add(0, 2, 0, "Refresh");
        aItem.setIcon(R.drawable.ic_refresh_holo_light);
        if (Android.isHoneycomb()) {
            aItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void onRetry() {
        // showLoadingError has already destroyed loader 16, so this initLoader finds no loader and
        // calls onCreateLoader, which starts a new download.
        getActivity().getSupportLoaderManager().initLoader(16, null, this);
    }

    /**
     * Destroying the loader before showing the error is what lets a later initLoader create a new
     * LoadMenuTask instead of reusing the failed one.
     */
    private void showLoadingError() {
        getActivity().getSupportLoaderManager().destroyLoader(16);
        showError();
    }


    @Override
    public Loader<List<HashMap<String, String>>> onCreateLoader(int id, Bundle args) {
        // The URL is BASE_URL followed by the json_forms string resource, with user_id and token
        // added as query parameters.
        return new LoadMenuTask(getContext(), Constants.BASE_URL + getString(R.string.json_forms) + "?user_id=" + userId + "&token=" + AccountUtils.getAuthToken(getContext()));
    }

    @Override
    public void onLoadFinished(Loader<List<HashMap<String, String>>> loader, List<HashMap<String, String>> data) {
        // Check to see if we have access to the application Context
        // One reason we should stop is because we have not loaded completely
        // and the user decided to leave the Fragment to the next Fragment
        if (getContext() == null) {
            return;
        }
        // isAdded guards the getActivity() call that builds the adapter, since the fragment may
        // have left its activity while the load ran.
        if (isAdded()) {
            // A null list, which comes from an exception in LoadMenuTask, and an empty list are
            // handled the same way: by showing the error view.
            if (data != null && !data.isEmpty()) {
                adapter = new MenuAdapter(getActivity(), data, 1);
                listView.setAdapter(adapter);
            } else {
                showLoadingError();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<HashMap<String, String>>> loader) {
    }

    /**
     * Static nested, so the loader holds no reference to the fragment; it keeps its own context
     * and URL instead.
     */
    private static class LoadMenuTask extends AsyncLoader<List<HashMap<String, String>>> {

        Context context;
        String url;

        LoadMenuTask(Context context, String url) {
            super(context, url);
            this.context = context;
            this.url = url;
        }

        @Override
        public List<HashMap<String, String>> loadInBackground() {
            List<HashMap<String, String>> formsList = null;
            try {
                // When offline, no request is made and "[]" is handed to FormParser in place of a
                // response.
                String json = "[]";
                if (NetworkConnectionStatus.isOnline(getContext())) {
                    json = HttpUtil.doHttpGet(getContext(), url, null);

                }
                formsList = FormParser.getForms(json, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return formsList;
        }
    }

    private class GetJsonTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The dialog is built inside a try block, so a failure to create or show it is
                // only logged and the download still runs.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            } catch (Exception e) {
                LogUtils.LOGE("PostedFormsFragment", e.getMessage());
            }
        }

        @Override
        protected String doInBackground(String... args) {
            String endPoint = args[1];
            String url = Constants.BASE_URL + endPoint;
            String responseJson = null;
            try {
                // On failure the exception message is toasted through runOnUiThread, because
                // doInBackground runs off the main thread, and null is returned. The inner catch
                // covers getActivity() returning null once the fragment is detached.
                responseJson = HttpUtil.doHttpGet(getContext(), url, null);
            } catch (final Exception e) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (Exception a) {
                    LogUtils.LOGE("PostedFormsFragment", a.getMessage());
                }
            }
            return responseJson;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // Attaches the downloaded JSON to the Intent built in the click handler and starts
            // FormsActivity. The JSON is null if the request failed.
            progressDialog.dismiss();
            intent.putExtra("json", json);
            startActivity(intent);
        }
    }

}
