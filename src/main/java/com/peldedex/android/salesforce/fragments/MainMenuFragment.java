/*
 * Shows the main menu as a list of screens and lets the user clock out, open settings or log out.
 * The menu is built by load, which appends six fixed entries to a given list and binds it to a
 * MenuAdapter. That list is empty when the activity is created, or comes from the loader, which
 * reads the cached formlist preference or the network. A tap on a row turns its display name into
 * a numeric code and starts the matching screen. onCreateView must run first, since it fills the
 * static prefs and userId and the device, model and token values that load, the loader and
 * clock-out read.
 */
package com.peldedex.android.salesforce.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.MenuAdapter;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.ui.BaseActivity;
import com.peldedex.android.salesforce.ui.FormsActivity;
import com.peldedex.android.salesforce.ui.LoginActivity;
import com.peldedex.android.salesforce.ui.MainActivity;
import com.peldedex.android.salesforce.ui.ProfiledCustomersActivity;
import com.peldedex.android.salesforce.ui.SaleReportActivity;
import com.peldedex.android.salesforce.ui.SalesLeadActivity;
import com.peldedex.android.salesforce.ui.SalesProcessingActivity;
import com.peldedex.android.salesforce.ui.SavedDataActivity;
import com.peldedex.android.salesforce.ui.SettingActivity;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.AsyncLoader;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.DateUtils;
import com.peldedex.android.salesforce.util.FormParser;
import com.peldedex.android.salesforce.util.GPSManager;
import com.peldedex.android.salesforce.util.HttpUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.PrefUtils;
import com.peldedex.android.salesforce.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuFragment extends ErrorListFragment implements
        LoaderManager.LoaderCallbacks<List<HashMap<String, String>>> {

    private final static String TAG = "MainMenuFragment";

    /**
     * Static so the static nested LoadMenuTask can reach the preferences; prefs is only set in
     * onCreateView, so it is null until a view has been created.
     */
    private static String userType;
    private static SharedPreferences prefs;
    private static String userId;
    private MenuAdapter adapter;
    /**
     * Code of the last tapped row: 101 customer profile, 102 sales processing, 103 sales leads,
     * 105 profiled customers, 106 sales report, 108 saved data.
     */
    private int itsId;
    private Device device;
    private Form form;
    private Intent intent;
    String token= "";
    private String model = null ;

    private Handler mHandler = new Handler();

    public MainMenuFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        setHasOptionsMenu(true);
        // userId and userType are only assigned when their key exists, so otherwise they keep the
        // value from an earlier instance.
        if(prefs.contains("userId")) {
            userId = prefs.getString("userId", "");
        }
        if(prefs.contains("userType")) {
            userType = prefs.getString("userType", "");
        }

        device = Android.getDeviceDetail(activity);
        token = prefs.getString("token", "");

        // The model is URL-encoded because load puts it inside query strings; if encoding fails,
        // model stays null.
        try {
            model = URLEncoder.encode(device.getModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main_menu,
                container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                // Each row is a map built by load or parsed from the menu list; only its name
                // decides the action.
                HashMap<String, String> hasmap = adapter.getItem(position);

                // Rows are matched by their localized display names, so these strings must stay
                // the same as the ones load puts in each row.
                if(hasmap.get("name").equals(getString(R.string.customer_profile))) itsId=101;
                if(hasmap.get("name").equals(getString(R.string.sales_processing))) itsId=102;
                if(hasmap.get("name").equals(getString(R.string.sales_leads))) itsId=103;
                if(hasmap.get("name").equals(getString(R.string.my_profiled_customers))) itsId=105;
                if(hasmap.get("name").equals(getString(R.string.sales_report))) itsId=106;
                if(hasmap.get("name").equals(getString(R.string.saved_data))) itsId=108;

                // Only this branch needs a stored form: form 101 must exist locally, otherwise a
                // snackbar is shown and nothing starts.
                if(itsId==101) {
                    form = DataUtil.getForm(getActivity(), 101);
                    if (form != null) {
                        PrefUtils.setCustomerId(getActivity(), 0);
                        intent = new Intent(activity, FormsActivity.class);

                        // form_id and formId carry the same string, e.g. "101" for the customer
                        // profile row.
                        intent.putExtra("form_id", hasmap.get("form_id"));
                        intent.putExtra("formId", hasmap.get("form_id"));
                        intent.putExtra("code", hasmap.get("code"));
                        intent.putExtra("name", hasmap.get("name"));
                        intent.putExtra("url", hasmap.get("url"));
                        intent.putExtra("type", hasmap.get("type"));
                        intent.putExtra("description", hasmap.get("description"));
                        intent.putExtra("surveyid", hasmap.get("surveyid"));

                        // parseInt throws NumberFormatException if form_id is missing or not
                        // numeric; the customer profile row built in load always sets "101".
                        form.setFormId(Integer.parseInt(hasmap.get("form_id")));
                        form.setFormName(hasmap.get("name"));
                        form.setFormDescription(hasmap.get("description"));
                        startActivity(intent);
                    } else {
                        Snackbar.make(getView(), getString(R.string.customer_profile_not_found), Snackbar.LENGTH_SHORT).show();
                    }
                }else if(itsId==102) {
                    Intent intent = new Intent(activity, SalesProcessingActivity.class);
                    startActivity(intent);
                }else if(itsId==103){
                    Intent intent = new Intent(activity, SalesLeadActivity.class);
                    startActivity(intent);
                }else if(itsId==105){
                    Intent intent = new Intent(activity, ProfiledCustomersActivity.class);
                    startActivity(intent);
                }
                else if(itsId==106){
                    Intent intent = new Intent(activity, SaleReportActivity.class);
                    startActivity(intent);
                }
                else if(itsId==108){
                    Intent intent = new Intent(activity, SavedDataActivity.class);
                    startActivity(intent);
                }
            }
        });

        FloatingActionButton editFab = (FloatingActionButton) view.findViewById(R.id.buttonedit);
        editFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Customer id 0 is stored before the form opens, as in the list path; the extras
                // mirror the customer profile row, but form_id and code are ints here while formId
                // is a string.
                PrefUtils.setCustomerId(getActivity(), 0);
                form = DataUtil.getForm(getActivity(), 101);
                intent = new Intent(activity, FormsActivity.class);

                String formid = Integer.toString(101);
                intent.putExtra("form_id", 101);
                intent.putExtra("formId", formid);
                intent.putExtra("code", 101);
                intent.putExtra("name", "Customer Profile");
                intent.putExtra("url", "");
                intent.putExtra("type","");
                intent.putExtra("description", "");
                intent.putExtra("surveyid","1");
                startActivity(intent);
            }
        });

        infoView = view.findViewById(R.id.info_message);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            main.setTitle(getString(R.string.nav_btn_main));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Refreshing is switched on, then load switches it off at once and builds the menu from an
        // empty list, so only the fixed entries show until loader data arrives.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).onRefreshingStateChanged(true);
        List<HashMap<String, String>> hashMaps = new ArrayList<>();
        load(getActivity(), hashMaps);
    }

    /**
     * Appends the fixed entries to the list it is given and changes that list in place. Each entry
     * is first removed if an equal map (same keys and values) is present, then added, so it
     * appears once and at the end. The order is saved data, customer profile, sales processing,
     * sales leads, my profiled customers, sales report.
     */
    public void load(Context context, List<HashMap<String, String>> hashMaps) {
        ((BaseActivity) getActivity()).onRefreshingStateChanged(false);
        if ((hashMaps!=null)) {

            HashMap<String,String> listItem = new HashMap<>();
            HashMap<String, String> listItem8 = new HashMap<String, String>();
            listItem8.put("code", "108");
            listItem8.put("form_id", "108");
            listItem8.put("surveyid", "1");
            listItem8.put("name", context.getString(R.string.saved_data));
            listItem8.put("description", "");
            listItem8.put("image", String.valueOf(R.drawable.ic_menu_save));
            listItem8.put("url", "");


            if (hashMaps.contains(listItem8)) {
                hashMaps.remove(listItem8);
            }
            hashMaps.add(listItem8);

            String  cust_form_id = Integer.toString(101);
            HashMap<String, String> listItem2 = new HashMap<String, String>();
            listItem2.put("code", cust_form_id);
            listItem2.put("form_id", cust_form_id);
            listItem2.put("surveyid", "1");
            listItem2.put("name", context.getString(R.string.customer_profile));
            listItem2.put("description", "");
            listItem2.put("image", Integer.toString(R.drawable.ic_menu_save));
            // The relative url carries user id, token, encoded model, device id and the current
            // GPS position; because the position is part of the map, a copy built earlier with
            // other coordinates is not equal and is not removed.
            listItem2.put("url", "formApi/detail?id=" + cust_form_id+"&user_id="+userId+"&token="+ token +"&mDevice="+model+"&imei="+device.getDeviceId() + "&lat=" + GPSManager.getLatitude() + "&lon=" +  GPSManager.getLongitude() );

            if (hashMaps.contains(listItem2)) {
                hashMaps.remove(listItem2);
            }
            hashMaps.add(listItem2);

            listItem = new HashMap<String, String>();
            listItem.put("code", "102");
            listItem.put("form_id", "102");
            listItem.put("surveyid", "1");
            listItem.put("name", context.getString(R.string.sales_processing));
            listItem.put("description", "");
            listItem.put("image", Integer.toString(R.drawable.ic_menu_agenda));
            listItem.put("url", "formApi/detail?id=102&user_id="+userId+"&token="+ token +"&mDevice="+model+"&imei="+device.getDeviceId() + "&lat=" + GPSManager.getLatitude() + "&lon=" +  GPSManager.getLongitude());


            if (hashMaps.contains(listItem)) {
                hashMaps.remove(listItem);
            }
            hashMaps.add(listItem);

            listItem = new HashMap<String, String>();
            // Sales leads has no form_id, surveyid or url, since a tap on it needs only its name.
            listItem.put("code", "");
            listItem.put("name", context.getString(R.string.sales_leads));
            listItem.put("description", "");
            listItem.put("image", String.valueOf(R.drawable.ic_menu_agenda));

            if (hashMaps.contains(listItem)) {
                hashMaps.remove(listItem);
            }
            hashMaps.add(listItem);

            cust_form_id = Integer.toString(101);
            HashMap<String, String> listItem6 = new HashMap<String, String>();
            listItem6.put("code", cust_form_id);
            listItem6.put("form_id", cust_form_id);
            // Uses form 101 like the customer profile but with surveyid 2 and no url.
            listItem6.put("surveyid", "2");
            listItem6.put("name", context.getString(R.string.my_profiled_customers));
            listItem6.put("description", "");
            listItem6.put("image", String.valueOf(R.drawable.ic_menu_agenda));


            if (hashMaps.contains(listItem6)) {
                hashMaps.remove(listItem6);
            }
            hashMaps.add(listItem6);

            listItem6 = new HashMap<String, String>();
            listItem6.put("code", "");
            listItem6.put("name", context.getString(R.string.sales_report));
            listItem6.put("description", "");
            listItem6.put("image", String.valueOf(R.drawable.ic_menu_agenda));


            if (hashMaps.contains(listItem6)) {
                hashMaps.remove(listItem6);
            }
            hashMaps.add(listItem6);


            // The activity may be gone by the time loader data arrives, so the adapter is built
            // only while one is attached.
            if (getActivity() != null) {
                adapter = new MenuAdapter(getActivity(),
                        hashMaps, 1);
                listView.setAdapter(adapter);
                LogUtils.LOGD(TAG, "Adapter: "+adapter.getCount());
            }
        }

        // A non-null list always has the fixed entries by now, so only a null list from the loader
        // reaches this error.
        if (hashMaps == null || hashMaps.isEmpty()) {
            showLoadingError();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_clockout:
                // Clock-out needs GPS for the position and a connection for the post; without GPS
                // the settings prompt is shown instead.
                if (GPSManager.isGpsEnabled()) {
                    if (NetworkConnectionStatus.isOnline(getActivity())) {
                        new ClockoutTask().execute();
                    } else {
                        Snackbar.make(getView(),R.string.offline_mode,Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    GPSManager.showSettingsAlert();
                }
                break;
            case R.id.action_settings:
                intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.action_logout:

                // The session is deleted before the login screen is started.
                DataUtil.deleteSession(getContext());
                // start out fresh after logging out, take the user back to the
                // login screen
                Intent intent = new Intent(getContext(), LoginActivity.class);
                // clears the activity stack:
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
        }
        // Handled items still return the superclass result instead of true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRetry() {
        // Uses loader id 11, the same id showLoadingError destroys, so a retry after an error
        // creates a new loader instead of reusing the failed one.
        getActivity().getSupportLoaderManager().initLoader(11, null, this);
    }

    private void showLoadingError() {
        getActivity().getSupportLoaderManager().destroyLoader(11);
        showError();
    }

    @Override
    public Loader<List<HashMap<String, String>>> onCreateLoader(int id, Bundle args) {
        // The menu url asks for type=main and uses the account auth token, not the token read from
        // preferences in onCreateView.
        return new LoadMenuTask(getActivity(), Constants.BASE_URL+getString(R.string.url_menulist)
        +"?type=main&user_id="+userId+"&token="+AccountUtils.getAuthToken(getContext()));
    }

    @Override
    public void onLoadFinished(Loader<List<HashMap<String, String>>> loader, List<HashMap<String, String>> data) {
        load(getContext(),data);
    }

    @Override
    public void onLoaderReset(Loader<List<HashMap<String, String>>> loader) {

    }



    /**
     * Static nested, so it holds no reference to the fragment and reads the fragment's static
     * prefs instead.
     */
    private static class LoadMenuTask extends AsyncLoader<List<HashMap<String, String>>> {

        Context context;
        String url;

        LoadMenuTask(Context context,String url) {
            super(context,url);
            this.context = context;
            this.url = url;

        }

        @Override
        public List<HashMap<String, String>> loadInBackground() {
            List<HashMap<String, String>> list = null;
            try {

                String formListJson = "[]";


                // load response from cache if available
                if (!prefs.contains("formlist")) {
                    // With no cache and no connection, "[]" is parsed and nothing is stored, so
                    // the next load tries the network again.
                    if (NetworkConnectionStatus.isOnline(getContext())) {
                        // The token value, up to the next &, is masked before the url is logged.
                        LogUtils.LOGD(TAG, url.replaceAll("token=[^&]*", "token=***"));
                        formListJson = HttpUtil.doHttpGet(getContext(), url, null);
                        // Once stored, this response is used by every later load until the
                        // formlist key is removed.
                        SharedPreferences.Editor formlist = prefs.edit();
                        formlist.putString("formlist" ,formListJson);
                        formlist.apply();
                    }

                } else {
                    formListJson = prefs.getString("formlist","");
                }
                list = FormParser.getForms(formListJson, false);


            } catch (Exception e) {
                // Any failure leaves list null, which load reports as a loading error.
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * Runs on the ClockoutTask background thread. Returns the server response, "User is not
     * found." when no user is stored, or the exception's message on any failure.
     */
    public String doClockout() {
        String result;
        try {
            SalesForceDatabase db = new SalesForceDatabase(getActivity()).open();
            User user = db.getUser();
            db.close();
            String userid = "";
            if (user != null) {
                userid = user.getUserId() + "";
                final SharedPreferences.Editor prefsEditor = prefs.edit();
                // The clocking flag is cleared before the post, so it is gone even if the request
                // then fails.
                prefsEditor.remove("clocking").apply();
                LogUtils.LOGD(TAG, "Clockout: " + userid);
                String lat = String.valueOf(GPSManager.getLatitude());
                String lon = String.valueOf(GPSManager.getLongitude());
                String token = AccountUtils.getAuthToken(getActivity());

                Map<String,String> params = new HashMap<>();
                params.put("userid",userid);
                // The token is added only when non-empty; the user id and coordinates are always
                // sent.
                if(!TextUtils.isEmpty(token)) params.put("token",token);
                params.put("lat",lat);
                params.put("lon",lon);

                String postparams = StringUtils.createQueryStringForParameters(params);

                result = HttpUtil.doHttpPost(getActivity(), Constants.CLOCKOUT_URL, postparams);
                LogUtils.LOGD(TAG, "Response: " + result);
            } else {
                 result = "User is not found.";
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, e.toString());
            result = e.getMessage();
        }
        return result;
    }

    /**
     * An inner (non-static) class, so onPostExecute can use the fragment's activity and view.
     */
    public class ClockoutTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... strings) {
            return doClockout();
        }

        @Override
        protected void onPostExecute(String result) {
            String msg = null;
            try {
                // A null user throws here, so the exception's message becomes the snackbar text
                // and no success check is made.
                User user = DataUtil.getUser(getActivity());
                user.getLoginName();
                DateUtils.getCurrentTime();
                final String clockOutString = result;
                LogUtils.LOGD(TAG, clockOutString);
                msg = result;
                // Success is any response with a word that starts with "success" in any letter
                // case, so "unsuccessful" is not one.
                if (msg != null && msg.toLowerCase().matches("(?s).*\\bsuccess.*")) {
                    // The raw server text is shown as a toast; then the activity finishes and the
                    // login screen replaces the task.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), clockOutString, Toast.LENGTH_LONG).show();
                        }
                    });
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } catch (Exception e) {
                msg = e.getMessage();
                LogUtils.LOGE(TAG,e.toString());
            }
            // Covers both a null result and an exception with no message.
            if (msg == null || TextUtils.isEmpty(msg)) {
                msg = "No response found";
            }
            // The snackbar is shown in every case, including after a successful clock-out has
            // started the login screen.
            Snackbar.make(getView(), msg, Snackbar.LENGTH_SHORT).show();
        }
    }

}
