/*
 * Hosts SavedDataFragment in R.id.home_fragment under a toolbar whose back arrow finishes the
 * screen, and passes the launching intent's extras on as the fragment's arguments. The fragment is
 * added only on the first create.
 */
package com.peldedex.android.salesforce.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.SavedDataFragment;
import com.peldedex.android.salesforce.util.AnalyticsManager;

public class SavedDataActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_savedata);

            Toolbar toolbar = getActionBarToolbar();
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            setTitle(getString(R.string.title_saved_data));
            onRefreshingStateChanged(false);

            AnalyticsManager.sendScreenView("SavedData");

            // A recreated activity gets its fragment back from the saved state.
            if (savedInstanceState == null) {
                SavedDataFragment savedDataFragment = new SavedDataFragment();
                savedDataFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().add(R.id.home_fragment,savedDataFragment).commit();
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Only the default branch exists, so every item is handled by the base class.
            switch (item.getItemId()) {
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Returns true without inflating anything or calling super, so this screen adds no
            // items to the menu and the base class version is skipped.
            return true;
        }
}
