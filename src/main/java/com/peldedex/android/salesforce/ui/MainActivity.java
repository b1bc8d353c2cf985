/*
 * Home screen behind the navigation drawer; it shows the main menu and acts on drawer items.
 * onCreate sets up GPS and the overflow menu, resolves the user name, sizes countString by user
 * type and, on a first login, opens ResetPasswordActivity. goToNavDrawerItem either swaps the
 * container fragment, starts a clock-out or a background data refresh, or hands the item to
 * BaseActivity. onPostCreate then runs any drawer item passed in the intent.
 */
package com.peldedex.android.salesforce.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.ViewConfiguration;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.MainMenuFragment;
import com.peldedex.android.salesforce.fragments.PostedFormsFragment;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;
import com.peldedex.android.salesforce.util.AccountUtils;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.GPSManager;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.NetworkConnectionStatus;
import com.peldedex.android.salesforce.util.PrefUtils;

import java.lang.reflect.Field;

/**
 * MainActivity class for the navigation drawer
 */
public class MainActivity extends BaseActivity {
	private Fragment mainMenuFragment;
	private String userType = "";
	private String[] title = new String[] {};

	private String[] countString;
	private String user = "";
	private User mUser;
	private String userName;
    private boolean isFirstTimeLogin;
	private final String TAG = "MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GPSManager is set up with this activity before any drawer item asks it for GPS state or
		// position.
		GPSManager.init(this);

		setContentView(R.layout.activity_main);
		AnalyticsManager.sendScreenView("Main");
		// Same reflection as in FormsActivity; a failure is only logged.
		try {
			ViewConfiguration mConfig = ViewConfiguration.get(this);
			Field mMenuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (mMenuKeyField != null) {
				mMenuKeyField.setAccessible(true);
				mMenuKeyField.setBoolean(mConfig, false);
			}
		} catch (IllegalAccessException e) {
			LogUtils.LOGE("MainActivity", e.getMessage());
		} catch (NoSuchFieldException e) {
			LogUtils.LOGE("MainActivity", e.getMessage());
		}

		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			user = bundle.getString("user");
		}
		if (prefs.contains("userType")) {
			userType = prefs.getString("userType", "");
		}

		// The database's stored user supplies the login name; when no user is stored, the active
		// account name is used.
		SalesForceDatabase db = new SalesForceDatabase(this);
		db.open();
		mUser = db.getUser();
		db.close();
        if (mUser != null) {
            userName = mUser.getLoginName();
        }
        else {
            userName = AccountUtils.getActiveAccountName(this);
        }
		// Slots depend on user type: 9 for ae, 6 for tsa and 3 otherwise, each filled with "".
		if (userType.equalsIgnoreCase(getString(R.string.ae))) {
			countString = new String[9];
		} else if (userType.equalsIgnoreCase(getString(R.string.tsa))) {
			countString = new String[6];
		} else {
			countString = new String[3];
		}
		for (int i = 0; i < countString.length; i++) {
			countString[i] = "";
		}

        // A missing "firstLogin" key leaves isFirstTimeLogin false. Only a stored true triggers
        // the redirect, and that true is then overwritten with false, so the redirect happens
        // once.
        if (prefs.contains("firstLogin")) {
            isFirstTimeLogin = prefs.getBoolean("firstLogin", true);
            if (isFirstTimeLogin) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("firstLogin", false);
                editor.apply();
            }
        }

        // finish comes before startActivity, so back from the reset screen does not return here;
        // onCreate still goes on to show the main menu.
        if (isFirstTimeLogin) {
            Intent intent = new Intent(this, ResetPasswordActivity.class);
            finish();
            startActivity(intent);

        }

		if (savedInstanceState == null) {
			goToNavDrawerItem(0);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// A drawer item tapped on another screen is carried out here, over the main menu.
		int item = getIntent().getIntExtra("navDrawerItem", 0);
		// Item 0 is skipped because onCreate already shows the main menu; the savedInstanceState
		// check keeps the item from running again after a restore.
		if (savedInstanceState == null && item != 0) {
			goToNavDrawerItem(item);
		}
	}

	@Override
	public int getSelfNavDrawerItem() {
		return 0;
	}

	@Override
	public boolean canSwipeRefreshChildScrollUp() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	/**
	 * Builds a new MainMenuFragment on every call. Items 0 and 5 change the container; items 1 and
	 * 3 start background work; the others open their screens through BaseActivity.
	 */
	@Override
	protected void goToNavDrawerItem(int item) {
		mainMenuFragment = new MainMenuFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		switch (item) {
		case 0:
			ft.replace(R.id.container, mainMenuFragment);
			break;
		case 5:
			ft.replace(R.id.container, new PostedFormsFragment());
			setTitle(getString(R.string.nav_btn_posted_forms));
			break;
		case 3:
			// Clocking out needs GPS on and a connection. With GPS off the settings alert is
			// shown; offline, the connection snackbar is shown. The cast after the pop relies on
			// the main menu being in the container.
			if (GPSManager.isGpsEnabled()) {
				if (NetworkConnectionStatus.isOnline(this)) {
					// The clock-out runs on the main menu, so any screen shown over it is popped first.
					if (!(getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainMenuFragment)) {
						getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
					((MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.container)).new ClockoutTask().execute();
				} else {
					Snackbar.make(mContentView, R.string.connection_message, Snackbar.LENGTH_LONG).show();
				}
			} else {
				GPSManager.showSettingsAlert();
			}
			break;
		case 1:

			// Local data is deleted before the downloads start, so offline nothing is deleted and
			// the connection prompt is shown, as for clocking out. The snackbar then shows
			// whatever getUserJson returned.
			if (!NetworkConnectionStatus.isOnline(this)) {
				Snackbar.make(mContentView, R.string.connection_message, Snackbar.LENGTH_LONG).show();
				break;
			}
			DataUtil.deleteAll(this);
			// In the background it fetches the user JSON, then customers, reports and leads, in
			// that order. Only the user JSON result reaches onPostExecute.
			AsyncTask<Object, Void, String> task = new AsyncTask<Object, Void, String>() {
				protected String doInBackground(Object[] params) {
					String userId = PrefUtils.getUserId(MainActivity.this);
					String token = PrefUtils.getUserToken(MainActivity.this);
					String result = DataUtil.getUserJson(MainActivity.this, userId, token);
					// For example: CUSTOMER_DATA_URL?user_id=U&token=T&version=2&index=N, where N
					// is PrefUtils.getMinCustomerId.
					String url = Constants.CUSTOMER_DATA_URL + "?user_id=" + userId + "&token="
							+ token + "&version=" + 2 + "&index=" + PrefUtils.getMinCustomerId(MainActivity.this);
					DataUtil.getUserCustomer(MainActivity.this, url, 2);
					DataUtil.downloadReport(MainActivity.this);
					DataUtil.downloadLead(MainActivity.this);
					return result;
				}

				@Override
				public void onPostExecute(String result) {
					super.onPostExecute(result);
                    Snackbar.make(mContentView, result, Snackbar.LENGTH_LONG).show();
				}
			};
			task.execute();
			break;
		default:
			super.goToNavDrawerItem(item);
			break;

		}

		// Item 5, the one other than 0 that changes the container, adds a back stack entry named
		// after the first drawer title.
		if (item == 5) {
			ft.addToBackStack(getString(NAVDRAWER_TITLE_RES_ID[0]));
		}

		// Commit runs for every item; for items 1 and 3 and the default case the transaction is
		// empty.
		ft.commit();
	}

	
	@Override
	public void setTitle(CharSequence title) {
		// The title goes straight to the support action bar.
		getSupportActionBar().setTitle(title);
	}

	
}
