/*
 * Shows forms saved on the device that still wait to be uploaded, and uploads them when the user
 * taps the upload button. reloadData reads the rows from SalesForceDatabase and maps each one to
 * the keys MenuAdapter consumes. It runs again when a ThrottledContentObserver on the Files and
 * Temp content URIs fires and when the fragment resumes after a pause. Uploading is a chain:
 * DocumentUploadTask goes first and retries every 10 seconds until it gets "OK", then
 * FormUploadTask uploads offline forms, shows the server reply and may request a sync. The options
 * menu adds settings, logout and a wipe of local data.
 */
package com.peldedex.android.salesforce.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.MenuAdapter;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.OfflineForm;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.sync.SyncHelper;
import com.peldedex.android.salesforce.ui.LoginActivity;
import com.peldedex.android.salesforce.ui.SettingActivity;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.FileUtils;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.ThrottledContentObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is responsible for syncing up data in the background
 */
public class SavedDataFragment extends ErrorListFragment {

    /**
     * Set in onPause and checked in onResume, so data is reloaded only on returning from a pause;
     * the first resume needs no reload because onCreateView already loaded the list.
     */
    private boolean mWasPaused = false;
    /**
     * Each task field is non-null while its task is in flight. It is cleared in onPostExecute and
     * checked before a new task starts, so this fragment runs at most one task of each kind at a
     * time.
     */
    private FormUploadTask mFormUploadTask;
    private DocumentUploadTask mDocumentUploadTask;
    private ThrottledContentObserver mFilesObserver;
    private static SharedPreferences prefs;
    /**
     * Application context, so the upload tasks can keep using it after the fragment detaches.
     */
    private Context mContext;
    /**
     * Schedules DocumentUploadTask retries. It is created when the fragment instance is
     * constructed and is bound to that thread's looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Account handed to SyncHelper.requestManualSync after a form upload reply that matches one of
     * the success words.
     */
    private Account mSyncAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        mContext = getContext().getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setHasOptionsMenu(true);
        mSyncAccount = AccountUtils.getSyncAccount(mContext);

        final Device deviceDetail = Android.getDeviceDetail(activity);
        final String token = prefs.getString("token", "");
        try {
            URLEncoder.encode(deviceDetail.getModel(), "utf-8");
        } catch (UnsupportedEncodingException a) {
            LogUtils.LOGE("SavedDataFragment", a.getMessage());
        }

        View view = inflater.inflate(R.layout.fragment_saved_data, container,
                false);
        listView = (ListView) view.findViewById(R.id.listView);
        infoView = view.findViewById(R.id.empty);

        // mFilesObserver is created in onAttach, which runs before onCreateView, so it is non-null
        // here. Passing true means changes to URIs below these two also fire it.
        getActivity().getContentResolver().registerContentObserver(
                SalesForceContract.Files.CONTENT_URI, true, mFilesObserver);
        getActivity().getContentResolver().registerContentObserver(
                SalesForceContract.Temp.CONTENT_URI, true, mFilesObserver);

        reloadData();

        FloatingActionButton sendFab = (FloatingActionButton) view.findViewById(R.id.upload_form);
        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkConnectionStatus.isOnline(getActivity())) {
                    // Taps while a document upload is running do nothing and show no Snackbar.
                    if (mDocumentUploadTask == null) {
                        Snackbar.make(getView(), R.string.forms_uploading, Snackbar.LENGTH_LONG).show();
                        mDocumentUploadTask = new DocumentUploadTask();
                        mDocumentUploadTask.execute();
                    }
                } else {
                    Snackbar.make(getView(), R.string.no_data_no_internet, Snackbar.LENGTH_LONG).show();
                }
            }
        });
        return view;
    }

    public void reloadData() {
        if (getActivity() == null || !isAdded()) {
            // getActivity() may return null and isAdded() false if the screen has
            // turned or
            // if the Fragment is busy loading/unloading
            return;
        }
        List<HashMap<String, String>> requestedForms = new ArrayList<HashMap<String, String>>();
        // The database is opened and closed around one query; only the returned list is used after
        // close.
        final SalesForceDatabase dbAdapter = new SalesForceDatabase(getActivity());
        dbAdapter.open();
        final List<OfflineForm> allForms = dbAdapter.getJsonFiles();
        dbAdapter.close();
        // A null result leaves the list empty without showing infoView. Zero rows shows infoView,
        // and rows hide it again.
        if (allForms != null) {
            int formsTotal = allForms.size();
            if (formsTotal == 0) {
                if (infoView != null) {
                    infoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
                for (int i = 0; i < formsTotal; i++) {
                    HashMap<String, String> formHash = new HashMap<String, String>();
                    OfflineForm form = allForms.get(i);
                    final int formId = form.getId();
                    final String name = form.getName();

                    // "code" and "form_id" both carry the database id. The remaining values are
                    // fixed, and the keys match those PostedFormsFragment's click handler reads.
                    formHash.put("code", Integer.toString(formId));
                    formHash.put("form_id", Integer.toString(formId));
                    formHash.put("uid", form.getUId());
                    formHash.put("surveyid", "1");
                    formHash.put("name", name);
                    formHash.put("description", "Pending Upload");
                    formHash.put("image", Integer.toString(R.drawable.profilepicture));
                    formHash.put("url", "");
                    requestedForms.add(formHash);
                }
            }
        }
        // The adapter is replaced on every reload, with an empty list when the query returns null
        // or no rows, so rows from the previous load do not linger.
        MenuAdapter adapter = new MenuAdapter(getActivity(), requestedForms,
                2);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        mWasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWasPaused) {
            mWasPaused = false;
            LogUtils.LOGD("SavedDataFragment", "Reloading data as a result of onResume()");
            // Drops any throttled reload already queued, since the reload just below makes it
            // redundant.
            mFilesObserver.cancelPendingCallback();
            reloadData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Every change on the observed URIs leads to reloadData, which returns early when the
        // fragment is not added.
        mFilesObserver = new ThrottledContentObserver(new ThrottledContentObserver.Callbacks() {
            @Override
            public void onThrottledContentObserverFired() {
                reloadData();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // One unregister call removes the observer for both URIs it was registered on in
        // onCreateView.
        getActivity().getContentResolver().unregisterContentObserver(mFilesObserver);
    }

    @Override
    public void onCreateOptionsMenu(Menu aMenu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_activity, aMenu);
        super.onCreateOptionsMenu(aMenu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;

            case R.id.action_logout:
                // Clears the session, then starts LoginActivity with CLEAR_TASK and NEW_TASK,
                // which makes it the root of a new task so Back cannot return here.
                DataUtil.deleteSession(getContext());
                intent = new Intent(getContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.menu_clear_data:
                // Deletes every row under the Files, Temp and Docs URIs, then empties the app
                // folder and the app cache.
                getContext().getContentResolver().delete(SalesForceContract.Files.buildFilesUri(), null, null);
                getContext().getContentResolver().delete(SalesForceContract.Temp.buildTempUri(), null, null);
                getContext().getContentResolver().delete(SalesForceContract.Docs.buildDocsUri(), null, null);
                FileUtils.clearAppFolder(getContext());
                FileUtils.clearAppCache(getContext());
                break;

            default:
                break;
        }

        // Every branch falls through to here, so the return value is the superclass's even for
        // items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads the saved documents. When that succeeds it starts the FormUploadTask,
     * otherwise it tries again after a delay.
     */
    private class DocumentUploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            LogUtils.LOGD("SavedDataFragment", "DocumentUploadTask doInBackground.. ");
            // Runs on a worker thread and returns the result string that onPostExecute compares
            // with "OK".
            return DataUtil.doDocumentUpload(mContext);
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared before the result is checked, so both the upload button and the delayed
            // retry see no document upload in flight.
            mDocumentUploadTask = null;

            // Only the exact string "OK" counts as success. Anything else, including null,
            // schedules another attempt 10000 ms later, and this repeats until an attempt returns
            // "OK" or the fragment is no longer added.
            if ("OK".equals(response)) {
                // A form upload already in flight is left alone, so a second document success does
                // not start another.
                if (mFormUploadTask == null) {
                    mFormUploadTask = new FormUploadTask();
                    mFormUploadTask.execute();
                }
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable checks the field again, so a task the user started by
                        // tapping during the 10-second wait is not duplicated.
                        if (mDocumentUploadTask == null && isAdded()) {
                            mDocumentUploadTask = new DocumentUploadTask();
                            mDocumentUploadTask.execute();
                        }
                    }
                }, 10000L);
            }
        }
    }

    /**
     * Second step of the chain; only DocumentUploadTask starts it, and only after an "OK" reply.
     */
    private class FormUploadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
            LogUtils.LOGD("SavedDataFragment", "FormUploadTask doInBackground.. ");
            return DataUtil.doOfflineUpload(mContext);
        }

        @Override
        protected void onPostExecute(String response) {
            LogUtils.LOGD("SavedDataFragment", "FormUploadTask response: " + response);
            // Null or empty replies become a placeholder, so the Snackbar has text and the
            // toLowerCase calls below never act on null.
            if (response == null || TextUtils.isEmpty(response)) {
                response = "No result to show.";
            }

            // getView() is null once the view is destroyed. The Snackbar is then skipped, while
            // the reload and the sync check still run.
            if (getView() != null) {
                Snackbar.make(getView(), response, Snackbar.LENGTH_LONG).show();
            }

            reloadData();
            // Cleared after the reload, so the next successful document upload can start another
            // form upload.
            mFormUploadTask = null;

            // Case-insensitive substring match. For example, "Form Submitted" lowercases to "form
            // submitted", which contains "submit", so a sync is requested. The placeholder "No
            // result to show." matches none of the five words.
            if (response.toLowerCase().contains("success")
                    || response.toLowerCase().contains("clocked")
                    || response.toLowerCase().contains("exists")
                    || response.toLowerCase().contains("submit")
                    || response.toLowerCase().contains("found")) {
                // data was uploaded, trigger a sync
                SyncHelper.requestManualSync(mSyncAccount, true);
            }
        }
    }
}
