/*
 * Lists the locally stored customers as sale leads, filters them by name from the toolbar search
 * and opens form 102 for the tapped customer. onCreate copies each Customer from DataUtil into a
 * SaleLead in salesLeadList, which both the first adapter and searchSalesLead read from. A search
 * never changes salesLeadList; it builds a new filtered list and attaches a fresh adapter each
 * time. A tap clears temporary data, stores the customer id in preferences and starts
 * FormsActivity, or shows a snackbar when form 102 is not found.
 */
package com.peldedex.android.salesforce.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.SalesLeadListAdapter;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.Form;
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.GPSManager;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays The Customer in the system
 */

public class SalesProcessingActivity extends BaseActivity {

    private ListView mList;
    private View mProgress;
    private TextView mNoLeadsTv;


    //Create object instances to help out
    private SharedPreferences prefs;
    private String processingUrl;
    private String JSON_STRING = "";
    private String token;
    /**
     * Full lead list, built once in onCreate; every search filters from it, so clearing the query
     * brings all leads back.
     */
    private List<SaleLead> salesLeadList;
    private Device device;

    String model = null;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GPSManager.init(this);
        setContentView(R.layout.activity_sales_processing);
        setTitle(R.string.title_sales_activity);

        AnalyticsManager.sendScreenView("SalesProcessing");

        processingUrl = Constants.PROCESSING_URL + "?";
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        device = Android.getDeviceDetail(this);
        token = AccountUtils.getAuthToken(this);

        // If encoding fails, the stack trace is only printed and model keeps its initial null.
        try {
            model = URLEncoder.encode(device.getModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //back button to exit
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        // The toolbar back arrow closes this screen instead of navigating up.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mList = (ListView) findViewById(R.id.customers_list);
        mNoLeadsTv = (TextView) findViewById(R.id.txt_noleads);
        mProgress = findViewById(R.id.progress);

        salesLeadList = new ArrayList<SaleLead>();

        //load the stored customers and add them to the array
        List<Customer> customerlist = DataUtil.getAllCustomer(SalesProcessingActivity.this);

        int listcount = customerlist.size();
        LogUtils.LOGD("SalesProcessingActivity", "Cust Size:" + listcount);

        // Each Customer is copied field by field (id, name, phone, assignee, location) into a new
        // SaleLead, so the list holds no references to the Customer objects.
        if (listcount > 0) {
            for (int i = 0; i < customerlist.size(); i++) {
                // add its name to the list
                SaleLead lead = new SaleLead();
                lead.setId(customerlist.get(i).getId());
                lead.setCustomername(customerlist.get(i).getCustomername());
                lead.setPhone(customerlist.get(i).getPhone());
                lead.setAssignedto(customerlist.get(i).getAssignedto());
                lead.setLocation(customerlist.get(i).getLocation());
                salesLeadList.add(lead);
            }
        }

        // With no stored customers the list is hidden and the no-leads text is shown instead, and
        // no adapter is attached.
        if (!salesLeadList.isEmpty()) {
            mList.setVisibility(View.VISIBLE);
            mNoLeadsTv.setVisibility(View.GONE);
            mList.setAdapter(new SalesLeadListAdapter(this,
                    R.layout.list_sales_leads_item,
                    salesLeadList, false));
        } else {
            mList.setVisibility(View.GONE);
            mNoLeadsTv.setVisibility(View.VISIBLE);
        }

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from whichever adapter is attached at tap time, so after a search the
                // position refers to the filtered list, not to salesLeadList.
                SaleLead saleLead = (SaleLead) parent.getItemAtPosition(position);
                // The form is looked up again on every tap rather than once in onCreate, so a form
                // stored later is picked up.
                final Form itsform = DataUtil.getForm(SalesProcessingActivity.this, 102);

                //Clear temporary data before opening the form
                DataUtil.deleteAllTemp(SalesProcessingActivity.this);

                int customerId = saleLead.getId();

                if (itsform != null) {
                    //go to the data screen
                    intent = new Intent(SalesProcessingActivity.this, FormsActivity.class);
                    // The same form id goes out under three keys, form_id, formId and code, each
                    // as the string "102"; url and type are sent as empty strings.
                    intent.putExtra("form_id", Integer.toString(102));
                    intent.putExtra("formId", Integer.toString(102));
                    intent.putExtra("code", Integer.toString(102));
                    intent.putExtra("name", itsform.getFormName());
                    intent.putExtra("url", "");
                    intent.putExtra("type", "");
                    intent.putExtra("description", itsform.getFormDescription());
                    intent.putExtra("surveyid", "1");
                    // The customer id travels both as this string extra and, below, in
                    // preferences.
                    intent.putExtra("customerid", Integer.toString(customerId));
                    LogUtils.LOGD("SalesProcessingActivity", itsform.getFormName());

                    //We store this in our preferences
                    PrefUtils.setCustomerId(getApplicationContext(), customerId);

                    startActivity(intent);

                } else {

                    Snackbar.make(mList, getString(R.string.action_noforms), Snackbar.LENGTH_LONG).show();
                }
            }
        });
    }


    //Local search results
    public List<SaleLead> searchSalesLead(String title) {
        // Lowercased and trimmed before matching, so "  Ann " becomes "ann" and matches a customer
        // named "Joanna".
        String searchQuery = title.toLowerCase().trim();
        List<SaleLead> salesLeads = new ArrayList<>();

        // A lead whose name is null makes toLowerCase throw; the catch only logs, so the method
        // returns the matches collected before that lead.
        try {
            for (SaleLead salesLead : salesLeadList) {
                if (salesLead.getCustomername().toLowerCase().contains(searchQuery)) {
                    salesLeads.add(salesLead);
                }
            }
        } catch (Exception e) {
            LogUtils.LOGD("SalesProcessingActivity", "Leads Error");
        }

        return salesLeads;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        final String searchHint = getResources().getString(R.string.title_search_sales_lead);

        // Retrieve the SearchView from the search menu item
        final SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The action view can be null if the menu item has none, in which case search is simply
        // not wired up.
        final SearchView searchView = (SearchView) searchItem.getActionView();

        if (searchView == null) {
            LogUtils.LOGD("SalesProcessingActivity", "Could not set up search view, view is null.");
        } else {
            // Assign the searchable configuration
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

            // Set hint and listen to query submission and changes
            searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + searchHint + "</font>"));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Focus is dropped from the field after submitting; the list is then filtered
                    // the same way as while typing.
                    searchView.clearFocus();
                    List<SaleLead> salesLeads = searchSalesLead(query);
                    mList.setAdapter(new SalesLeadListAdapter(SalesProcessingActivity.this, R.layout.list_sales_leads_item, salesLeads, false));
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering runs on every keystroke, so an empty query shows every lead again
                    // because every name contains "".
                    List<SaleLead> salesLeads = searchSalesLead(newText);
                    mList.setAdapter(new SalesLeadListAdapter(SalesProcessingActivity.this, R.layout.list_sales_leads_item, salesLeads, false));
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }


}
