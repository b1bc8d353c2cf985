package com.peldedex.android.salesforce.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.util.LUtils;

/**
 * Base of the app's screens: default preferences, the layout's toolbar as action bar, the
 * navigation drawer when the layout has one, and a progress indicator in the toolbar.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Drawer titles; the position of each title is its drawer item number.
     */
    protected static final int[] NAVDRAWER_TITLE_RES_ID = new int[]{
            R.string.nav_btn_main,
            R.string.nav_btn_refresh,
            R.string.title_settings,
            R.string.nav_btn_clockout,
            R.string.knowledge_base,
            R.string.nav_btn_posted_forms
    };

    protected SharedPreferences prefs;

    /**
     * The content root, set by setContentView; Snackbars are shown on it.
     */
    protected View mContentView;

    private Toolbar mActionBarToolbar;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private LUtils mLUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mLUtils = LUtils.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mContentView = findViewById(android.R.id.content);
        getActionBarToolbar();
        setupNavDrawer();
    }

    /**
     * Returns the layout's toolbar_actionbar, made the support action bar on first call, or null
     * when the layout has none.
     */
    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                setSupportActionBar(mActionBarToolbar);
            }
        }
        return mActionBarToolbar;
    }

    private void setupNavDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null) {
            return;
        }
        String[] titles = new String[NAVDRAWER_TITLE_RES_ID.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(NAVDRAWER_TITLE_RES_ID[i]);
        }
        mDrawerList = (ListView) findViewById(R.id.navdrawer_list);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_activated_1, titles));
        mDrawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (getSelfNavDrawerItem() >= 0) {
            mDrawerList.setItemChecked(getSelfNavDrawerItem(), true);
        }
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                goToNavDrawerItem(position);
            }
        });

        // Screens that set their own navigation icon (back) replace this one.
        Toolbar toolbar = getActionBarToolbar();
        if (toolbar != null) {
            toolbar.setNavigationIcon(new DrawerArrowDrawable(toolbar.getContext()));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    /**
     * Opens drawer item 0 main menu, 2 settings or 4 knowledge base. Items 1 (refresh), 3
     * (clock out) and 5 (posted forms) are handled by MainActivity, so here they open it and it
     * goes to the item. Asking for this screen's own item only marks it in the drawer.
     */
    protected void goToNavDrawerItem(int item) {
        if (item == getSelfNavDrawerItem()) {
            if (mDrawerList != null) {
                mDrawerList.setItemChecked(item, true);
            }
            return;
        }
        Intent intent;
        switch (item) {
            case 2:
                intent = new Intent(this, SettingActivity.class);
                break;
            case 4:
                intent = new Intent(this, KnowledgeBaseActivity.class);
                break;
            default:
                intent = new Intent(this, MainActivity.class).putExtra("navDrawerItem", item);
                break;
        }
        startActivity(intent);
    }

    /**
     * The drawer item of this screen, or -1 when it has none.
     */
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    protected boolean canSwipeRefreshChildScrollUp() {
        return false;
    }

    /**
     * Shows or hides the toolbar's progress indicator, if the layout has one.
     */
    public void onRefreshingStateChanged(boolean refreshing) {
        View progress = findViewById(R.id.toolbar_progress);
        if (progress != null) {
            progress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        }
    }

    public LUtils getLUtils() {
        return mLUtils;
    }
}
