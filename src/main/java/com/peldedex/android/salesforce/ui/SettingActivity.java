/*
 * Shows SettingsListFragment in R.id.home_fragment with a back arrow that finishes the screen, and
 * ties the screen to navigation drawer item 2. Both the fragment add and the drawer call run only
 * on the first create.
 */
package com.peldedex.android.salesforce.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.fragments.SettingsListFragment;

/**
 * List of settings
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTitle(getString(R.string.title_settings));

        // Added on the first create only; a restore brings the saved fragment back.
        if (savedInstanceState == null) {
            SettingsListFragment settingsFragment = new SettingsListFragment();
            settingsFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_fragment,settingsFragment).commit();
        }

        // Like the fragment add, this runs only on first creation, so a restore does not repeat
        // the call.
        if (savedInstanceState == null) {
            goToNavDrawerItem(2);
        }

    }

    @Override
    public int getSelfNavDrawerItem() {
        // Must stay in step with the 2 passed to goToNavDrawerItem in onCreate.
        return 2;
    }
}
