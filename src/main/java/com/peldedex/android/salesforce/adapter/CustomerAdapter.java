/*
 * Binds Customer objects to rows of an inflated layout. Each row shows the location, the name, and
 * a badge holding the name's first letter. The badge background color comes from
 * TagsBinder.generateColor applied to the name. The three text views are cached in a Holder stored
 * as the row's tag, so recycled rows skip findViewById. Both fonts are loaded from the same asset
 * file in the constructor.
 */
package com.peldedex.android.salesforce.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.Customer;
import com.peldedex.android.salesforce.util.TagsBinder;

import java.util.List;

public class CustomerAdapter extends ArrayAdapter<Customer> {

    private Context context;
    private int resource;
    private List<Customer> customers;

    /**
     * Static, so each new adapter reloads these and replaces the values every instance uses.
     */
    private static Typeface font_normal;
    private static Typeface font_light;

    public CustomerAdapter(Context context, int resource, List<Customer>  customers) {
        super(context, resource, customers);
        this.context = context;
        this.resource = resource;
        this.customers = customers;
        font_normal = Typeface.createFromAsset(context.getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
        font_light = Typeface.createFromAsset(context.getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
    }


    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        // A fresh Holder is filled either from the new views or by copying the recycled row's tag.
        // Only the new-row branch stores it as the tag.
        final Holder holder = new Holder();
        TextView leadLabelTv;
        TextView custNameTv;
        TextView zoneTv;
        int[] defaultColors = {
                -2130837504,
                -2147418113,
                -2147483393,
                -2139094912,
                -2130706688,
                -2147418368,
                -2130771713,
                -2139062272
        };
        int defaultColorsLength = defaultColors.length;
        final Customer customer = customers.get(position);
        final String leadTitle = customer.getCustomername();
        final String location = customer.getLocation();
        final GradientDrawable gradientDrawable;

        View v = convertView;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(resource, parent, false);
            zoneTv = (TextView) v.findViewById(R.id.location_tv);
            leadLabelTv = (TextView) v.findViewById(R.id.list_label_tv);
            custNameTv = (TextView) v.findViewById(R.id.cust_name_tv);
            holder.leadLabelTv = leadLabelTv;
            holder.custNameTv = custNameTv;
            holder.zoneTv = zoneTv;
            v.setTag(holder);
        }else{
            Holder oldholder = (Holder) convertView.getTag();
            holder.leadLabelTv = oldholder.leadLabelTv;
            holder.custNameTv = oldholder.custNameTv;
            holder.zoneTv = oldholder.zoneTv;
        }

        leadLabelTv = holder.leadLabelTv;
        custNameTv = holder.custNameTv;
        zoneTv = holder.zoneTv;

        zoneTv.setText(location);
        leadLabelTv.setTypeface(font_light);
        // Expects a non-null name. For example, "Acme" gives "A", and an empty name gives an empty
        // badge.
        leadLabelTv.setText(leadTitle.length() > 0 ? leadTitle.subSequence(0, 1) : "");
        // The cast assumes the list_label_tv background in the layout is a GradientDrawable, which
        // setColor then tints in place.
        gradientDrawable = (GradientDrawable) leadLabelTv.getBackground();
        // The color is computed from the name alone, not from the row position.
        int color = TagsBinder.generateColor(leadTitle);
        gradientDrawable.setColor(color);
        custNameTv.setText(leadTitle);
        custNameTv.setTypeface(font_light);
        return v;

    }

    private class Holder{
        TextView leadLabelTv;
        TextView custNameTv;
        TextView zoneTv;
    }
}
