/*
 * Parses a JSON report passed in the "jsontext" extra, shows its name and the section chosen by
 * the "index" extra, and lists that section's fields as numbered indicator and total rows through
 * an inner BaseAdapter. It also fills a year spinner from the current year back to 2014. onCreate
 * must find the views before calling processJsonData, because parsing writes straight into formTv,
 * sectionTv and summaryList.
 */
package com.peldedex.android.salesforce.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.util.AnalyticsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SummaryActivity extends AppCompatActivity {

    private Spinner yearSpinner;
    TextView formTv, sectionTv;
    List<String> yearList;
    ListView summaryList;
    Bundle bundle;
    private int index;
    ArrayList<HashMap<String, String>> indicatorArray;
    ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AnalyticsManager.sendScreenView("Summary");

        bundle = getIntent().getExtras();
        // Requires the launching intent to carry extras; a missing "index" key reads as 0, the
        // first section.
        index = bundle.getInt("index");

        formTv = (TextView) findViewById(R.id.txt_formTitle);
        sectionTv = (TextView) findViewById(R.id.txt_section);
        summaryList = (ListView) findViewById(R.id.lst_section);
        yearSpinner = (Spinner) findViewById(R.id.spn_year);
        // Called after every findViewById above, since processJsonData sets text and an adapter on
        // those views.
        processJsonData(bundle.getString("jsontext"));
        generateYears();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_summary, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: // home or up button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects a shape like {"name":..., "sections":[{"name":..., "fields":[{"indicator":...,
     * "total":...}]}]}; each field becomes one map for the adapter.
     */
    private void processJsonData(String jsontext){
        indicatorArray = new ArrayList<HashMap<String, String>>();

        try {
            JSONObject objectReport = new JSONObject(jsontext);
            String itstitle = objectReport.getString("name");
            // An index past the end of "sections" throws JSONException, so both title views keep
            // their layout text and the list gets no adapter.
            JSONObject sectionreport = objectReport.getJSONArray("sections").getJSONObject(index);
            String itsection = sectionreport.getString("name");

            formTv.setText(itstitle);
            sectionTv.setText(itsection);

            JSONArray jsonArray = objectReport.getJSONArray("sections").getJSONObject(index).getJSONArray("fields");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("indicator", jsonObject.getString("indicator"));
                // The "total" field is stored under the key "value", which getView reads back.
                map.put("value", jsonObject.getString("total"));
                indicatorArray.add(map);
            }

            adapter = new ListAdapter(this, indicatorArray);
            summaryList.setAdapter(adapter);
        } catch (JSONException e) {
            // Any parse failure is only printed; rows gathered before it are not shown, because
            // the adapter is attached only after the loop finishes.
            System.out.println("JSON Exception: " + e.getMessage());
        }
    }

    private class ListAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<HashMap<String, String>> data;

        private LayoutInflater inflater = null;

        public ListAdapter (Activity a, ArrayList<HashMap<String, String>> d){
            activity = a;
            data = d;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the row map, so callers of getItem get an index back.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            // A recycled row is reused as is, and only its three texts are overwritten.
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_summary_row, null);

            TextView NumberText= (TextView)vi.findViewById(R.id.txt_number);
            TextView IndicatorText = (TextView)vi.findViewById(R.id.txt_indicator);
            TextView ValueText = (TextView)vi.findViewById(R.id.txt_value);

            HashMap<String, String> resultMap = data.get(position);
            // Row numbers start at 1, so position 0 shows "1".
            int rowno = position+1;

            NumberText.setText(String.valueOf(rowno));
            IndicatorText.setText(resultMap.get("indicator"));
            ValueText.setText(resultMap.get("value"));
            return vi;
        }
    }

    private void generateYears(){
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);

        yearList = new ArrayList<String>();
        // "Year" is a placeholder that always sits first, before the numeric years.
        yearList.add("Year");
        // Counts down from the current year to 2014 inclusive; if the current year is 2014, the
        // list is just "Year" and "2014".
        for (int i = mYear; i >= 2014; i--){
            yearList.add(String.valueOf(i));
        }

        ArrayAdapter<String> spnAadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, yearList);
        spnAadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(spnAadapter);
    }
}
