/*
 * Hosts a FormFragment in the details container and passes it values returned by activities
 * started for a result. onCreate adds the fragment with the launching intent's extras, or looks up
 * the restored one. It then flags the database as open through PrefUtils and stores a clock-in
 * date when the intent carries "clockedin". onActivityResult sorts each result by request and
 * result code and calls setValues on the fragment with a question id, a file path and a numeric
 * kind.
 */
package com.peldedex.android.salesforce.ui;

import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.FormFragment;
import com.peldedex.android.salesforce.util.AnalyticsManager;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.PrefUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FormsActivity extends BaseActivity implements FormFragment.Callbacks {
	/**
	 * Set in onCreate only when the layout has container_details; while it is null,
	 * onActivityResult ignores every result.
	 */
	FormFragment formFragment;
	/**
	 * Extras of the launching intent; the "clockedin" check reads it without a null test, so the
	 * activity has to be started with extras.
	 */
	Bundle bundle;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forms);
		AnalyticsManager.sendScreenView("Forms");
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Setting ViewConfiguration's private static sHasPermanentMenuKey to false makes the
		// framework treat the device as having no hardware menu key, so the toolbar shows its
		// overflow button; a missing or inaccessible field is only logged.
		try {
			ViewConfiguration mConfig = ViewConfiguration.get(this);
			Field mMenuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");

			if (mMenuKeyField != null) {
				mMenuKeyField.setAccessible(true);
				mMenuKeyField.setBoolean(mConfig, false);
			}
		} catch (IllegalAccessException e) {
			LogUtils.LOGE("FormsActivity", e.getMessage());
		} catch (NoSuchFieldException e) {
			LogUtils.LOGE("FormsActivity", e.getMessage());
		}

		bundle = getIntent().getExtras();
		PrefUtils.setDbOpen(this, true);
		if (findViewById(R.id.container_details) != null) {
			// On restore the fragment manager re-creates the fragment itself, so adding another
			// would stack a duplicate. Returning here also skips the clock-in write below; the
			// re-created fragment is looked up, so onActivityResult still passes results to it.
			if (savedInstanceState != null) {
				formFragment = (FormFragment) getSupportFragmentManager().findFragmentById(R.id.container_details);
				return;
			}

			formFragment = new FormFragment();
			formFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container_details, formFragment).commit();

		}
		// Only the presence of "clockedin" matters, not its value. The date is stored unpadded as
		// year-month-day, and Calendar.MONTH counts from 0, so a day in March is stored with month
		// 2.
		if (bundle.getString("clockedin") != null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			editor = prefs.edit();
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			String currentdate = year + "-" + month + "-" + day;
			editor.putString("clocking", currentdate);
			// commit writes synchronously, so the date is on disk before onCreate returns.
			editor.commit();
		}
	}

	/**
	 * The activity takes no action on the fragment's attach, detach and submit callbacks.
	 */
	@Override
	public void onFragmentAttached(FormFragment fragment) {

	}

	@Override
	public void onFragmentDetached(FormFragment fragment) {

	}

	@Override
	public void onFormSubmitted(String message) {
    

	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forms, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up item finishes the activity, the same as the navigation icon set in
            // onCreate.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(formFragment != null){
			// Result code 101 is accepted with any request code, and the whole result intent goes
			// to setValues(Intent). This branch and the later ones read data without a null check.
			if (resultCode == 101) {
				LogUtils.LOGD("FormsActivity", "questionId: " + data.getLongExtra("questionId", -1));
				LogUtils.LOGD("FormsActivity", "value: " + data.getStringExtra("value"));
				formFragment.setValues(data);
			} else if (requestCode == 102 && resultCode == RESULT_OK) {
				if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
					// From Jelly Bean on, the picks arrive as ClipData. Earlier versions read path
					// strings from the "nononsense.intent.PATHS" extra and parse each one to a Uri
					// to take its path.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						ClipData mClipData = data.getClipData();
						if (mClipData != null) {
							for (int i = 0; i < mClipData.getItemCount(); i++) {
								ClipData.Item item = mClipData.getItemAt(i);
								Uri uri = item.getUri();
								formFragment.setValues(data.getLongExtra("questionId", -1), uri.getPath(), 2);
							}
						}
					} else {
						ArrayList<String> uris = data.getStringArrayListExtra("nononsense.intent.PATHS");
						if (uris != null) {
							for (String path : uris) {
								Uri uri = Uri.parse(path);
								formFragment.setValues(data.getLongExtra("questionId", -1), uri.getPath(), 2);
							}
						}
					}
				} else {
					Uri uri = data.getData();
					long qid = getIntent().getLongExtra("questionId", -1);
					LogUtils.LOGD("FormsActivity", qid + " - " + uri.getPath());
					File file = new File(uri.getPath());
					String mimetype = DataUtil.getMimeType(file);
					long size = DataUtil.getSize(file);
					// A file whose DataUtil size is above 10 is refused with a toast before its
					// type is checked; a size of exactly 10 passes.
					if (size > 10) {
						Toast.makeText(this, R.string.too_big_filesize, Toast.LENGTH_LONG).show();
					} else if (DataUtil.validateMimeType(mimetype)) {
						if (mimetype.equals("application/pdf")) {
							formFragment.setValues(qid, uri.getPath(), 5);
						} else if (mimetype.equals("application/msword")) {
							formFragment.setValues(qid, uri.getPath(), 2);
						} else if (mimetype.equals("application/vnd.ms-excel")) {
							formFragment.setValues(qid, uri.getPath(), 3);
						} else if (mimetype.equals("application/vnd.ms-powerpoint")) {
							formFragment.setValues(qid, uri.getPath(), 4);
						} else if (mimetype.equals("image/png") || mimetype.equals("image/tiff") ||
								mimetype.equals("image/gif") || mimetype.equals("image/jpeg")) {
							formFragment.setValues(qid, uri.getPath(), 1);
						} else if (mimetype.equals("application/x-mspublisher")) {
							formFragment.setValues(qid, uri.getPath(), 4);
						} else {
							formFragment.setValues(qid, uri.getPath(), 0);
						}
					} else {
						Toast.makeText(this, R.string.notsupported_format, Toast.LENGTH_LONG).show();
					}
				}
			} else if (requestCode == 103 && resultCode == RESULT_OK) {
				// Request 103 returns a serializable list of photo paths under "PHOTOS". Each
				// photo is passed with kind 1 under the question id from this activity's intent.
				long qid = getIntent().getLongExtra("questionId", -1);
				LogUtils.LOGD("FormsActivity", "questionId: " + qid);
				List<String> mPhotos = (List<String>) data.getSerializableExtra("PHOTOS");
				for (String photo : mPhotos) {
					LogUtils.LOGD("FormsActivity", "Photo: " + photo);
					formFragment.setValues(qid, photo, 1);
				}
			}
		}

	}

}
