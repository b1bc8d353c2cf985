/*
 * Shows a KnowledgeBaseFragment in the main layout's container under the knowledge-base title,
 * with a back icon that finishes the activity. On a first create only, it adds the fragment with
 * the intent's extras and selects drawer item 4, the item it reports as its own.
 */
package com.peldedex.android.salesforce.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.KnowledgeBaseFragment;
import com.peldedex.android.salesforce.util.AnalyticsManager;

public class KnowledgeBaseActivity extends BaseActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = getActionBarToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		setTitle(getString(R.string.knowledge_base));
		// Sets the refreshing state to on as soon as the screen opens.
		onRefreshingStateChanged(true);
		AnalyticsManager.sendScreenView("KnowledgeBase");
		// The fragment is added on the first create only; a restore brings the saved one back.
		if (savedInstanceState == null) {
			KnowledgeBaseFragment knowledgeBaseFragment = new KnowledgeBaseFragment();
			knowledgeBaseFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, knowledgeBaseFragment).commit();
		}
		
		if (savedInstanceState == null) {
            goToNavDrawerItem(4);
        }
	}

	@Override
	public int getSelfNavDrawerItem() {
		// Matches the 4 passed to goToNavDrawerItem in onCreate.
		return 4;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the screen adds no menu items of its own.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	

}
