/*
 * Binds each SaleLead to a list row that shows a title, a one-letter coloured badge taken from
 * that title, and the lead's location. The title is the business name or the customer name,
 * depending on a flag fixed at construction. Rows are recycled: when a row is first inflated, its
 * three TextViews are looked up once and cached in a Holder stored as the view's tag. Later calls
 * for a reused row read the views back from that tag and only rebind the text, typeface and badge
 * colour.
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
import com.peldedex.android.salesforce.model.SaleLead;
import com.peldedex.android.salesforce.util.TagsBinder;

import java.util.List;

public class SalesLeadListAdapter extends ArrayAdapter<SaleLead> {

    private Context context;
    private int resource;
    private List<SaleLead> salesLeads;

    /**
     * These are static, so every adapter instance shares them, and each constructor call reassigns
     * both from the given context's assets.
     */
    private static Typeface font_normal, font_light;

    /**
     * Defaults to true, which shows the business name; only the four-argument constructor can set
     * it to false, which shows the customer name instead.
     */
    private boolean isSalesLeadActivity = true;

    public SalesLeadListAdapter(Context context, int resource, List<SaleLead> objects) {

        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.salesLeads = objects;

        font_normal = Typeface.createFromAsset(context.getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
        font_light = Typeface.createFromAsset(context.getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
    }

    public SalesLeadListAdapter(Context context, int resource, List<SaleLead> objects,
                                boolean isSalesLeadActivity) {

        super(context, resource, objects);

        this.context = context;
        this.resource = resource;
        this.salesLeads = objects;
        this.isSalesLeadActivity = isSalesLeadActivity;

        font_normal = Typeface.createFromAsset(context.getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
        font_light = Typeface.createFromAsset(context.getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = new Holder();

        // Rows are read by position straight from the list passed in, not through getItem.
        SaleLead salesLead = salesLeads.get(position);

        String leadTitle = "";

        // For example, with the flag false, a lead whose customer name is "Blue Fern" gets the
        // title "Blue Fern" and the badge "B".
        if(isSalesLeadActivity) {
            leadTitle = salesLead.getBusinessname();
        } else {
            leadTitle = salesLead.getCustomername();
        }

        String location = salesLead.getLocation();

        // A null convertView means there is no row to recycle. The layout is inflated with
        // attachToRoot false because the ListView attaches the row itself. Setting the tag before
        // filling the holder works because the tag refers to the same Holder object.
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            convertView.setTag(holder);

            TextView zoneTv = (TextView) convertView.findViewById(R.id.zoneTv);
            TextView listLabelTv = (TextView) convertView.findViewById(R.id.listLabelTv);
            TextView leadTitleTv = (TextView) convertView.findViewById(R.id.leadTitleTv);

            // saving the reference for future access
            holder.leadLabelTv = listLabelTv;
            holder.leadTitleTv = leadTitleTv;
            holder.zoneTv = zoneTv;


        } else {
            // A recycled row brings its cached views in the tag, so the Holder created above is
            // discarded.
            holder = (Holder) convertView.getTag();
        }

        TextView listLabelTv = holder.leadLabelTv;
        TextView leadTitleTv = holder.leadTitleTv;
        TextView zoneTv = holder.zoneTv;

        zoneTv.setText(location);

        listLabelTv.setTypeface(font_light);
        // An empty title gives an empty badge, so subSequence is never called on an empty string.
        listLabelTv.setText((leadTitle.length() > 0) ? leadTitle.subSequence(0, 1) : "");
        // The label's background in the row layout must be a GradientDrawable, or this cast
        // throws. It is mutated so that each row keeps its own tint, taken from the title by
        // TagsBinder.
        GradientDrawable bgShape = (GradientDrawable) listLabelTv.getBackground().mutate();
        bgShape.setColor(TagsBinder.generateColor(leadTitle));

        leadTitleTv.setText(leadTitle);
        leadTitleTv.setTypeface(font_light);

        // Every visible field is reset above, so a recycled row carries no text or colour from the
        // lead it showed before.
        return convertView;
    }

    /**
     * Its fields are filled only when a row is first inflated, and are read back on every later
     * bind of that row.
     */
    public class Holder {
        TextView leadLabelTv;
        TextView leadTitleTv;
        TextView zoneTv;
    }
}
