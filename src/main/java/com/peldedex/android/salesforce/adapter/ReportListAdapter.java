/*
 * Shows SaleReport rows with date, product and customer, reusing a ViewHolder kept in the row's
 * tag. When a row is first inflated, the holder also saves the date view's original text colors.
 * That lets a recycled row switch between the position-0 color and the default.
 */
package com.peldedex.android.salesforce.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.SaleReport;

import java.util.List;

public class ReportListAdapter extends ArrayAdapter<SaleReport> {

    public ReportListAdapter(Context context, int layoutResourceId, List<SaleReport> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    Context context;
    int layoutResourceId;
    List<SaleReport> items = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if(row == null)
        {
            // Casts the context to Activity, so the adapter must be built with an Activity
            // context.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.itsdate = (TextView)row.findViewById(R.id.salesdate);
            holder.itscustomer = (TextView)row.findViewById(R.id.customername_tv);
            holder.itsproduct = (TextView)row.findViewById(R.id.product_tab);
            // Captured from the freshly inflated view before any color is applied, so it holds the
            // layout's default colors.
            holder.itscolors = holder.itsdate.getTextColors();
            row.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)row.getTag();
        }

        // The header row at position 0 is colored; a recycled row gets the color of its new
        // position.
        if (position == 0) {
            holder.itscustomer.setTextColor(getContext().getResources().getColor(R.color.colorCustomer));
            holder.itsproduct.setTextColor(getContext().getResources().getColor(R.color.colorCustomer));
            holder.itsdate.setTextColor(getContext().getResources().getColor(R.color.colorCustomer));
        } else {
            holder.itscustomer.setTextColor(holder.itscolors);
            holder.itsproduct.setTextColor(holder.itscolors);
            holder.itsdate.setTextColor(holder.itscolors);
        }

        SaleReport item = items.get(position);
        // Only the part before the first space is shown, and a value with no space is shown whole.
        // An empty value, or one starting with a space, gives an empty date.
        String[] datearray = item.getSaledate().split(" ");
        holder.itsdate.setText(datearray[0]);
        holder.itsproduct.setText(item.getProduct());
        holder.itscustomer.setText(item.getCustomer());

        return row;
    }

    public class ViewHolder
    {
        TextView itsdate;
        TextView itscustomer;
        TextView itsproduct;
        /**
         * The date view's default colors, applied to all three views on every row except position
         * 0.
         */
        ColorStateList itscolors;
    }
}
