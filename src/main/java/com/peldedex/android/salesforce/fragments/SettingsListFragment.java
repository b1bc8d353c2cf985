/*
 * Shows the settings choices from a string array resource and opens the screen for the tapped row.
 * Row 0 starts ResetPasswordActivity with a type extra of 2, and row 1 swaps MyAccountFragment
 * into the host's fragment container on the back stack. onCreate casts the host to SettingActivity
 * to set the action bar title, so the fragment must be hosted there.
 */
package com.peldedex.android.salesforce.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.ui.ResetPasswordActivity;
import com.peldedex.android.salesforce.ui.SettingActivity;

public class SettingsListFragment extends ListFragment {

    /**
     * Set from getActivity in onCreate and used to build the adapter and the intents.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_list,container,false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Any other host activity makes this cast throw ClassCastException.
        SettingActivity settingActivity = (SettingActivity)getActivity();
        ActionBar actionBar = settingActivity.getSupportActionBar();
        if (actionBar!=null){
            actionBar.setTitle(R.string.settings_title);
        }

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(context,R.array.settings_list,
                        android.R.layout.simple_list_item_1);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Positions follow the order of the settings_list entries; rows beyond 1 do nothing.
        switch (position){
            case 0:
                Intent changePass = new Intent(context,ResetPasswordActivity.class);
                changePass.putExtra("type",2);
                startActivity(changePass);
                break;
            case 1:
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction( );
                MyAccountFragment myAccount = new MyAccountFragment();
                fragmentTransaction.replace( R.id.fragment_container, myAccount );
                // The unnamed back-stack entry makes Back return to this list.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }

    }
}
