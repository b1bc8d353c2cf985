/*
 * Lists the stored sale reports and lets the user narrow them to a date range chosen through two
 * date-picker dialogs. Each time the list is built, a header SaleReport holding the column titles
 * is inserted at index 0 before a new adapter is set. This happens once on create, again whenever
 * the throttled observer reports a change under the reports content URI, and after a valid search.
 * The activity is the click listener for both date fields and the search button. The observer is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.peldedex.android.salesforce.ui;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.adapter.ReportListAdapter;
import com.peldedex.android.salesforce.model.Device;
import com.peldedex.android.salesforce.model.SaleReport;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.util.Android;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.GPSManager;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.ThrottledContentObserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SaleReportActivity extends BaseActivity implements
        View.OnClickListener {

    private ThrottledContentObserver mReportsObserver;
    private View mContainer;
    ReportListAdapter adapter;
    ListView reportlist;
    Device device;
    String userid;
    String token = "";
    private SharedPreferences prefs;
    String model = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GPSManager.init(this);
        setContentView(R.layout.activity_sales_report);
        setTitle(R.string.title_sale_report);

        mContainer = findViewById(R.id.container);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userid = prefs.getString("userId", "8003");
        device = Android.getDeviceDetail(this);
        token = prefs.getString("token", "");
        try {
            // The model name is URL-encoded as UTF-8. If encoding throws, model stays null.
            model = URLEncoder.encode(device.getModel(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Locale.US keeps the digits ASCII on any device locale. For example, 5 March 2024 becomes
        // "2024-03-05".
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        fromDateEtxt = (EditText) findViewById(R.id.etx_fdate);
        // TYPE_NULL keeps the soft keyboard from opening, so dates reach these fields only through
        // the picker dialogs.
        fromDateEtxt.setInputType(InputType.TYPE_NULL);
        fromDateEtxt.requestFocus();

        toDateEtxt = (EditText) findViewById(R.id.etx_tdate);
        toDateEtxt.setInputType(InputType.TYPE_NULL);
        btnSearch = (ImageButton) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        setDateTimeField();
        Toolbar setup_toolbar = getActionBarToolbar();
        setup_toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setup_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reportlist = (ListView) findViewById(R.id.list_report);
        initReport();

        // Change notifications are throttled before initReport runs. The true flag also delivers
        // changes to URIs below CONTENT_URI.
        mReportsObserver = new ThrottledContentObserver(
                new ThrottledContentObserver.Callbacks() {
                    @Override
                    public void onThrottledContentObserverFired() {
                        initReport();
                    }
                });

        getContentResolver().registerContentObserver(
                SalesForceContract.Reports.CONTENT_URI, true, mReportsObserver);
    }


    /**
     * Replaces the adapter instead of updating it. This needs getAllSaleReport to return a list
     * that accepts add at index 0.
     */
    public void initReport() {
        List<SaleReport> reports = DataUtil.getAllSaleReport(this);
        SaleReport head = new SaleReport();
        head.setSaledate("Date");
        head.setProduct("Product");
        head.setCustomer("Customer");
        reports.add(0, head);
        adapter = new ReportListAdapter(this, R.layout.report_item, reports);
        reportlist.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any reload that the observer has queued is dropped when the screen resumes.
        mReportsObserver.cancelPendingCallback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mReportsObserver);
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return true;
    }


    private SimpleDateFormat dateFormatter;

    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;

    private EditText fromDateEtxt;
    private EditText toDateEtxt;

    private ImageButton btnSearch;

    private void setDateTimeField() {
        fromDateEtxt.setOnClickListener(this);
        toDateEtxt.setOnClickListener(this);

        Calendar newCalendar = Calendar.getInstance();
        // Both dialogs start at the date when this method runs. The time of day carried by
        // Calendar.getInstance is lost when the date is formatted.
        fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                fromDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                toDateEtxt.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View view) {
        // The views are compared by reference to the fields set in onCreate.
        if (view == fromDateEtxt) {
            fromDatePickerDialog.show();
        } else if (view == toDateEtxt) {
            toDatePickerDialog.show();
        } else if (view == btnSearch) {
            doReportSearch();
        }
    }

    public void doReportSearch() {
        LogUtils.LOGD("SalesReportActivity", "Searching ....");
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String str_date = fromDateEtxt.getText().toString();
        String end_date = toDateEtxt.getText().toString();
        // A field that is empty or fails to parse is an invalid range, and nothing is searched.
        Date date = new Date();
        Date endDate = new Date();
        Date currentDate = new Date();

        try {
            // If either parse fails, the catch sets date to null, so an unparsable end date is
            // rejected just like an unparsable start date.
            date = formatter.parse(str_date);
            endDate = formatter.parse(end_date);
        } catch (ParseException e) {
            LogUtils.LOGD("SalesReportActivity", e.getMessage());
            date = null;
        }

        // Both comparisons are strict. A range from "2024-03-10" to "2024-03-05" is rejected,
        // while equal from and to dates pass. An end date of today parses to midnight, which is
        // not after the current time, so today is allowed and any later day is not.
        if (date == null || date.after(endDate) || endDate.after(currentDate)) {
            Snackbar.make(
                    mContainer, "Invalid date range",
                    Snackbar.LENGTH_LONG).show();
        } else {
            // The raw field text, already known to parse as yyyy-MM-dd, is passed on as the range
            // bounds.
            List<SaleReport> reports = DataUtil.getAllSaleReport(this, fromDateEtxt.getText().toString(), toDateEtxt.getText().toString());


            SaleReport head = new SaleReport();
            head.setSaledate("Date");
            head.setProduct("Product");
            head.setCustomer("Customer");
            reports.add(0, head);
            adapter = new ReportListAdapter(this, R.layout.report_item, reports);
            reportlist.setAdapter(adapter);
        }
    }

}
