/*
 * Lists locally stored customers of type 1, filters them by name through a search action, and
 * opens FormsActivity. The edit button opens a new profiled-client form; tapping a row opens that
 * customer's details. onCreate loads allCustomers once, searches filter it in memory, and
 * setAdapter shows either the list or the no-results text. Both launches build a relative formApi
 * URL from the user id, auth token, encoded device model, device id and the GPS position at the
 * moment of the tap.
 */
package com.peldedex.android.salesforce.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.CustomerAdapter;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.GPSManager;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.PrefUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProfiledCustomersActivity extends BaseActivity {
	private SharedPreferences prefs;
	private String userId;
	/**
	 * Loaded once in onCreate and not reloaded here, so searches see the customers as they were
	 * when the screen opened.
	 */
	private List<Customer> allCustomers;
	private ProgressBar progressBar;
	private ListView customerListView;
	private TextView noResultsTv;
	private LinearLayout noInternetConnectionLayout, listLayout;
	private String userName;
	private final String TAG = "ProfiledCustomers";
	Device device;
	String token = "";
    /**
     * Stays null if encoding fails, and string concatenation then writes "null" as the device in
     * the URLs.
     */
    String model = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GPSManager.init(this);
		setContentView(R.layout.activity_profile_customer);
		AnalyticsManager.sendScreenView("PostedForms");
		setTitle(R.string.profiled_clents);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Falls back to user id "8003" when none is stored.
		userId = prefs.getString("userId", "8003");
		if (prefs.contains("userName")) {
			userName = prefs.getString("userName", "");
		}
        token = AccountUtils.getAuthToken(this);
        device = Android.getDeviceDetail(this);

        try {
            // Encoded as UTF-8 so spaces and symbols in the model name stay inside one query
            // value; a space, for example, becomes "+".
            model = URLEncoder.encode(device.getModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

		customerListView = (ListView) findViewById(R.id.customers_list);
		noResultsTv = (TextView) findViewById(R.id.no_result_tv);
		noInternetConnectionLayout = (LinearLayout) findViewById(R.id.no_internet_connection_layout);
		listLayout = (LinearLayout) findViewById(R.id.lay_list);
		SalesForceDatabase db = new SalesForceDatabase(this);
		db.open();
		allCustomers = db.getAllCustomerByType(1);
		LogUtils.LOGD(TAG, "Customer Size:" + allCustomers.size());
		db.close();
		setAdapter(allCustomers);

		customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Customer item;
				// The item comes from the adapter currently set, so after a search the position
				// indexes the filtered list.
				item = (Customer) parent.getItemAtPosition(position);
				int profiledCustomerId = item.getId();
				LogUtils.LOGD(TAG, "Customer Id: " + profiledCustomerId);
				doNavigate(profiledCustomerId);
			}
		});

		final String formName = getString(R.string.profiled_client_details);

		FloatingActionButton editFab = (FloatingActionButton) findViewById(R.id.fab_edit);
		editFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AnalyticsManager.sendEvent("Forms", "add", userName);
				SalesForceDatabase db = new SalesForceDatabase(getApplicationContext());
				db.open();
				// Temporary rows are cleared and the stored customer id is reset to 0 before a new
				// form opens, so no earlier customer id is left in preferences.
				db.deleteAllTemp();
                db.close();
				PrefUtils.setCustomerId(getApplicationContext(), 0);
                // This URL uses id=102 while the extras use "101" for form_id, formId and code.
                String urlToLoad = "formApi/detail?id=102&userId=" + userId + "&token=" + token + "&device="
                        + model + "&imei=" + device.getDeviceId() + "&lat=" + GPSManager.getLatitude()
                        + "&lon=" + GPSManager.getLongitude();
				Intent mIntent = new Intent(ProfiledCustomersActivity.this, FormsActivity.class);
				mIntent.putExtra("form_id", "101");
				mIntent.putExtra("formId", "101");
				mIntent.putExtra("code", "101");
				mIntent.putExtra("name", formName);
				mIntent.putExtra("url", urlToLoad);
				mIntent.putExtra("type", "");
				mIntent.putExtra("description", "");
				mIntent.putExtra("surveyid", "1");

				startActivity(mIntent);

			}

		});

	}

	public void doNavigate(int customerid) {
		SalesForceDatabase db = new SalesForceDatabase(getApplicationContext());
		db.open();
		db.getForm(101);
		db.deleteAllTemp();
		db.close();
		// The values are gathered in a map and then copied into extras. "type" is never put, so
		// the "type" extra is null, unlike the "" set by the edit button.
		HashMap<String, Object> map = new HashMap<>();
		map.put("code", "101");
		map.put("form_id", "101");
		map.put("surveyid", "134");
		map.put("name", getString(R.string.customer_details));
		map.put("description", "Profiled Customer Details");
		map.put("image", String.valueOf(R.drawable.ic_form));
		map.put("url", "formApi/detail?id=101&customerid=" + customerid + "&user_id=" + userId
				+ "&token=" + token + "&device=" + model + "&imei=" + device.getDeviceId()
				+ "&lat=" + GPSManager.getLatitude() + "&lon=" + GPSManager.getLongitude());
		map.put("customerid", customerid);
		// The customer id is both saved in preferences and passed as an int extra.
		PrefUtils.setCustomerId(this, customerid);
		Intent mIntent = new Intent(this, FormsActivity.class);
		mIntent.putExtra("form_id", (String) map.get("form_id"));
		mIntent.putExtra("formId", (String) map.get("code"));
		mIntent.putExtra("code", (String) map.get("code"));
		mIntent.putExtra("name", (String) map.get("name"));
		mIntent.putExtra("url", (String) map.get("url"));
		mIntent.putExtra("type", (String) map.get("type"));
		mIntent.putExtra("description", (String) map.get("description"));
		mIntent.putExtra("surveyid", (String) map.get("surveyid"));
		mIntent.putExtra("customerid", customerid);
		startActivity(mIntent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_sales_lead_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Stays true for the search item, so the event counts as handled without calling
		// BaseActivity.
		boolean handled = true;
		String searchHint = getResources().getString(R.string.search_salesleads);
		switch (menuItem.getItemId()) {
		case R.id.menu_search:

			// The listener is attached each time the search item is selected and replaces the
			// previous one.
			SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
			// Wrapping the hint in a font tag makes Html.fromHtml render it white.
			searchView.setQueryHint((Html.fromHtml("<font color = #ffffff>" + searchHint + "</font>")));

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Empty text matches every customer, so clearing the search shows the whole list.
					setAdapter(searchCustomers(query));
					return true;
				}

				@Override
				public boolean onQueryTextChange(String term) {
					setAdapter(searchCustomers(term));
					return true;
				}
			});

			break;

		default:
			handled = super.onOptionsItemSelected(menuItem);

		}
		return handled;
	}

	public List<Customer> searchCustomers(String query) {
		// Matching is a case-insensitive substring test on the customer name. The query is trimmed
		// but the names are not, so " Ann " matches "Joanna".
		final String lowercaseQuery = query.toLowerCase().trim();
		final List<Customer> filteredCustomerList = new ArrayList<>();
		for (Customer customer : allCustomers) {
			final String text = customer.getCustomername().toLowerCase();
			if (text.contains(lowercaseQuery)) {
				filteredCustomerList.add(customer);
			}
		}
		return filteredCustomerList;
	}

	private void setAdapter(final List<Customer> customers) {
		// runOnUiThread lets callers on any thread use this; on the main thread the runnable runs
		// at once.
		runOnUiThread(new Runnable() {
			public void run() {
				if (customers.size() > 0) {
					listLayout.setVisibility(View.VISIBLE);
					noResultsTv.setVisibility(View.GONE);
					// Each search builds a fresh adapter over its filtered list.
					CustomerAdapter customerAdapter = new CustomerAdapter(ProfiledCustomersActivity.this,
							R.layout.list_customer_name, customers);
					customerListView.setAdapter(customerAdapter);
				} else {
					listLayout.setVisibility(View.GONE);
					noResultsTv.setVisibility(View.VISIBLE);
				}

			}

		});
	}

}
