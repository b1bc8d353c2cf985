/*
 * Shows the saved-data layout with an up arrow and a list menu; pressing up starts MainActivity
 * with FLAG_ACTIVITY_CLEAR_TOP instead of just finishing this screen.
 */
package com.peldedex.android.salesforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.util.AnalyticsManager;

public class ViewSavedDataActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_saved_data);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AnalyticsManager.sendScreenView("ViewSavedData");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_listview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: // home or up button
                Intent in_home = new Intent(this, MainActivity.class);
                // If MainActivity is already in the task, the activities above it, including this
                // one, are finished rather than another copy being stacked on top.
                in_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(in_home);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
