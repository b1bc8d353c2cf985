/*
 * Lists the sales leads stored in the local database and lets the user filter them by business
 * name or open one in FormsActivity. onCreate reads the user id, token and device details and
 * builds a request URL in itsurl. It then fills the list once with loadListFromDatabase and
 * registers a throttled content observer on the leads URI, so later changes reload the list;
 * onDestroy unregisters that observer. The search view in the options menu filters salesLeadList,
 * the list most recently loaded, and swaps in a new adapter on each keystroke or submit, while a
 * database reload puts the full list back.
 */
package com.peldedex.android.salesforce.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.SalesLeadListAdapter;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.GPSManager;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.PrefUtils;
import com.peldedex.android.salesforce.util.ThrottledContentObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows all the Sales Leads in App
 * Uses SalesLeadListAdapter to populate list of sales leads
 * Clicking on item in list opens the sales lead form in FormsActivity
 */
public class SalesLeadActivity extends BaseActivity implements View.OnClickListener
{

    ListView lv;
    Intent intent;

    Device device;

    String userid;
    String userName;
    String model;
    String token;
    private Form form;

    String itsurl;



    String newLeadsTitle = "";

    private TextView noLeadsTv;
    private SharedPreferences prefs;
    /**
     * The last list read by loadListFromDatabase; searchSalesLead filters this in-memory copy
     * rather than querying the database again.
     */
    private List<SaleLead> salesLeadList;
    /**
     * Registered in onCreate and unregistered in onDestroy, so lead changes reach this activity
     * only between those two calls.
     */
    private ThrottledContentObserver mLeadsObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        GPSManager.init(this);
        setContentView(R.layout.activity_salesleads_list);
        setTitle(R.string.title_salesleads);

        // Send screen view to GA
        AnalyticsManager.sendScreenView("SalesLead");
        device = Android.getDeviceDetail(SalesLeadActivity.this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Falls back to a fixed id when no user id has been stored; the value goes into itsurl and
        // into the old and new lead URLs set in onClick.
        userid = prefs.getString("userId", "8003");

        // userName stays null when the key is absent, and that null is what the analytics events
        // in onClick then receive.
        if (prefs.contains("userName"))
            userName = prefs.getString("userName", "");
        token = prefs.getString("token", "");

        // The model is URL-encoded as UTF-8 so spaces and symbols survive in the query string, for
        // example "Pixel 3" becomes "Pixel+3"; if encoding fails, model stays null and the URL
        // carries the text "null".
        model = null;
        try {
            model = URLEncoder.encode(device.getModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // GPSManager.init runs at the start of onCreate, before these reads, so the URL holds
        // whatever position is known when the screen is created.
        itsurl = Constants.BASE_URL + "data/saleleadnew?user_id=" + userid +
                "&token=" + token +
                "&device=" + model +
                "&imei=" + device.getDeviceId() +
                "&lat=" + GPSManager.getLatitude() +
                "&lon=" + GPSManager.getLongitude();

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

        noLeadsTv = (TextView) findViewById(R.id.no_leads_tv);
        lv = (ListView) findViewById(R.id.listView);

        LogUtils.LOGD("SalesLeadActivity","Oncreate Called");
        // The list is filled once directly, before the observer exists, so stored leads show
        // without waiting for a database change.
        loadListFromDatabase();
        mLeadsObserver = new ThrottledContentObserver(
                new ThrottledContentObserver.Callbacks()
                {
                    @Override
                    public void onThrottledContentObserverFired()
                    {
                        loadListFromDatabase();
                    }
                });
        // Passing true also delivers changes to URIs nested under the leads URI, and each of them
        // reaches loadListFromDatabase through the throttled callback.
        getContentResolver().registerContentObserver(SalesForceContract.Leads.CONTENT_URI,
                true,
                mLeadsObserver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A callback still pending in the observer is cancelled when the activity resumes;
        // onResume itself does not reload the list.
        mLeadsObserver.cancelPendingCallback();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the resolver stops holding this activity's
        // observer once it is destroyed.
        getContentResolver().unregisterContentObserver(mLeadsObserver);
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp()
    {
        return true;
    }

    @Override
    public void onClick(View v)
    {
        // Each button replaces itsurl with the old or new leads URL for this user, using the
        // userid parameter name, and logs an analytics event; no request is made here.
        switch (v.getId())
        {
            case R.id.old_leads_btn:
                // Send event to GA
                AnalyticsManager.sendEvent("Forms", "old", userName);
                itsurl = Constants.BASE_URL+"data/saleleadold?userid="+userid;
                break;
            case R.id.new_leads_btn:

                // Send event to GA
                AnalyticsManager.sendEvent("Forms", "new", userName);
                itsurl = Constants.BASE_URL+"data/saleleadnew?userid="+userid;
                break;
        }
    }
    /*
        Check database for leads and populate in a list view
     */
    public void loadListFromDatabase()
    {
        // A fresh handle is opened for each load and closed after the try/catch, so an error
        // thrown inside the try block is logged and the handle is still closed.
        SalesForceDatabase db = new SalesForceDatabase(this);
        db.open();

        salesLeadList = db.getAllLeads();

        try
        {
            int size = salesLeadList.size();
            LogUtils.LOGD("SalesLeadActivity","SIZE"+size);

            // An empty list hides the ListView and shows the no-leads text instead; the previous
            // adapter is left in place but hidden.
            if (!salesLeadList.isEmpty())
            {
                lv.setVisibility(View.VISIBLE);
                noLeadsTv.setVisibility(View.GONE);
                lv.setAdapter(new SalesLeadListAdapter(this, R.layout.saleslead_list_row_new,salesLeadList));
            }
            else
            {
                lv.setVisibility(View.GONE);
                noLeadsTv.setVisibility(View.VISIBLE);
            }
            // The click listener is attached on every load, replacing the previous one, whether or
            // not there are leads.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long arg)
                {

                    // The item comes from the adapter currently set, so after a search it is the
                    // filtered row that was tapped, not the row at that position in salesLeadList.
                    SaleLead saleLead = (SaleLead) parent.getItemAtPosition(position);
                    int lead_id = saleLead.getId();

                    SalesForceDatabase db = new SalesForceDatabase(getApplicationContext());
                    db.open();
                    // Every lead opens the same stored form, fetched by the fixed id 2001, which
                    // is also sent below as form_id and formId.
                    form = db.getForm(2001);
                    db.close();
                    // Customer and lead ids are saved through PrefUtils rather than passed as
                    // extras; the customer id is held as a string on the lead and is parsed to an
                    // int here.
                    PrefUtils.setCustomerId(getApplicationContext(), Integer.parseInt(saleLead.getCustomerid()));
                    PrefUtils.setLeadId(getApplicationContext(), lead_id);
                    intent = new Intent(getApplicationContext(), FormsActivity.class);
                    // Both keys carry the same form id value.
                    intent.putExtra("form_id","2001");
                    intent.putExtra("formId", "2001");
                    intent.putExtra("code", form.getFormId());
                    intent.putExtra("name", form.getFormName());
                    intent.putExtra("url","");
                    intent.putExtra("type", "1");
                    intent.putExtra("description", form.getFormDescription());
                    intent.putExtra("surveyid", "1");
                    startActivity(intent);
                }


            });


        }
        catch (Exception e)
        {
            LogUtils.LOGE("SalesLeadActivity","ERROR",e);
        }
        db.close();

    }

    /* Filter sales leads by business name */
    public List<SaleLead> searchSalesLead(String title)
    {

        // Lower-casing both sides makes the match case-insensitive, and trimming drops outer
        // spaces; for example " BAKE " becomes "bake" and matches "North Bakery". An empty or
        // all-space query matches every lead, because contains("") is true.
        String searchQuery = title.toLowerCase().trim();

        List<SaleLead> salesLeads = new ArrayList<SaleLead>();
        try
        {


            // If salesLeadList or a business name is null, the exception is caught and the leads
            // matched so far are returned.
            for (SaleLead salesLead : salesLeadList)
            {
                if (salesLead.getBusinessname().toLowerCase().contains(searchQuery))
                {
                    salesLeads.add(salesLead);
                }
            }
        }
        catch (Exception e)
        {
            LogUtils.LOGD("SalesLeadActivity", "Leads Error");
        }
        return salesLeads;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        String queryTextViewTitle = getResources().getString(R.string.saleleads_menu_item_search_title);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();

        // Without an action view the menu still inflates, but no search filtering is wired up.
        if (searchView == null)
        {
            LogUtils.LOGD("SalesLeadActivity", "Could not set up search view, view is null.");
        }
        else
        {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            searchView.setIconifiedByDefault(false);

            //Adds Hint/hidden text in editview
            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + queryTextViewTitle + "</font>"));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
            {
                @Override
                public boolean onQueryTextSubmit(String newtext)
                {
                    //IN phone, in case text editor has focus, hide virtual keyboard
                    searchView.clearFocus();

                    // Submit and each text change run the same filter over salesLeadList and
                    // replace the adapter, so the list narrows as the user types until a database
                    // reload restores the full list.
                    List<SaleLead> saleLeads = searchSalesLead(newtext);

                    lv.setAdapter(new SalesLeadListAdapter(SalesLeadActivity.this, R.layout.saleslead_list_row_new, saleLeads));

                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText)
                {
                    List<SaleLead> saleLeads = searchSalesLead(newText);

                    lv.setAdapter(new SalesLeadListAdapter(SalesLeadActivity.this, R.layout.saleslead_list_row_new, saleLeads));

                    return true;
                }

            });

        }

        return super.onCreateOptionsMenu(menu);
    }


}
