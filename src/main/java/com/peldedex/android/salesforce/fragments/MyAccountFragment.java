/*
 * Fills the account screen with the stored user's full name, region, zone and territory manager,
 * then sets one font on each TextView directly inside linearlayout1.
 */
package com.peldedex.android.salesforce.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.User;
import com.peldedex.android.salesforce.util.DataUtil;

public class MyAccountFragment extends Fragment {

	/**
	 * Static, so the fonts outlive this fragment; they are created again on each onCreateView.
	 */
	private static Typeface font_normal, font_light;
	private SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_myaccount, container, false);

		final Context applicationContext = getActivity();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext.getApplicationContext());
		
		TextView fullname = (TextView)view.findViewById(R.id.fullname);
		TextView region = (TextView)view.findViewById(R.id.regiontxt);
		TextView zone = (TextView)view.findViewById(R.id.zonetxt);
		TextView territory_manager = (TextView)view.findViewById(R.id.territorymanager);

		// A null user throws when its fields are read below.
		User user = DataUtil.getUser(getActivity());
		// The full name is the first and last name joined by a single space.
		fullname.setText(user.getFirstName()+" "+user.getLastName());
		region.setText(user.getRegion());
		zone.setText(user.getZone());
		territory_manager.setText(user.getTerritoryManager());

		font_normal = Typeface.createFromAsset(applicationContext.getAssets(),
				"fonts/centurygothic/CenturyGothic.ttf");

		font_light = Typeface.createFromAsset(applicationContext.getAssets(),
				"fonts/centurygothic/CenturyGothic.ttf");

		LinearLayout myLinearLayout = (LinearLayout)view.findViewById(R.id.linearlayout1);
		// Only direct children are checked, so TextViews inside nested layouts keep their own
		// typeface.
		for(int i = 0; i < myLinearLayout.getChildCount(); i++){
			if(myLinearLayout.getChildAt(i) instanceof TextView){
			TextView tv = (TextView) myLinearLayout.getChildAt(i);
			tv.setTypeface(font_normal);
			}
			
		}
		return view;
	}

}
