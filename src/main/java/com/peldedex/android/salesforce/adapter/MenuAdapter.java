/*
 * Lists menu entries held as string maps, binding form_id, name, description, type and surveyid to
 * text views. It also shows the name's first letter in a badge tinted with the black_transparent
 * color resource. When the adapter is built with type 2, the description and an actions button are
 * made visible. That button opens a popup whose delete item removes the entry's file and temp rows
 * and each document stored for its uid, all through the content resolver. Other type values leave
 * those views as the layout defines them.
 */
package com.peldedex.android.salesforce.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldedex.android.salesforce.R;
import com.peldedex.android.salesforce.model.Document;
import com.peldedex.android.salesforce.provider.SalesForceContract;
import com.peldedex.android.salesforce.provider.SalesForceDatabase;

import java.util.HashMap;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private Activity activity;
    private List<HashMap<String, String>> data;

    private int type;
    /**
     * Static, so the font loaded by the latest adapter is used by every instance.
     */
    private static Typeface font_light;
    private LayoutInflater inflater = null;
    /**
     * t selects the mode; getView only checks for the value 2.
     */
    public MenuAdapter(Activity a, List<HashMap<String, String>> d, int t) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        font_light = Typeface.createFromAsset(a.getAssets(), "fonts/centurygothic/CenturyGothic.ttf");
        type = t;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when the data list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the root of menu_item_layout are
            // not applied.
            vi = inflater.inflate(R.layout.menu_item_layout, null);
        }
        final TextView tvId = vi.findViewById(R.id.menu_id);
        tvId.setTypeface(font_light);
        final TextView tvTitle = vi.findViewById(R.id.menu_title);
        tvTitle.setTypeface(font_light);
        final TextView tvCode = vi.findViewById(R.id.menu_name);
        tvCode.setTypeface(font_light);
        final TextView tvType = vi.findViewById(R.id.menu_type);
        tvType.setTypeface(font_light);
        final TextView tvSurveyId = vi.findViewById(R.id.menu_surveyid);
        tvSurveyId.setTypeface(font_light);
        final TextView tvLabel = vi.findViewById(R.id.list_label_tv);
        tvLabel.setTypeface(font_light);
        final View actions = vi.findViewById(R.id.actions);

        final HashMap<String, String> resultMap = data.get(position);

        tvId.setText(resultMap.get("form_id"));
        tvCode.setText(resultMap.get("name"));
        // Visibility is only ever set to VISIBLE, never reset. Since type is fixed per adapter,
        // every row of one list ends up in the same state.
        if(type == 2){
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(resultMap.get("description"));
        tvType.setText(resultMap.get("type"));
        tvSurveyId.setText(resultMap.get("surveyid"));

        // First character of the displayed name; for example, "Sales" gives "S". An empty or
        // missing name gives an empty badge.
        tvLabel.setText(tvCode.getText().length() > 0 ? tvCode.getText().subSequence(0, 1) : "");
        String colorSt = tvCode.getText() + "~" + tvSurveyId.getText() + " *" + position;
        ((GradientDrawable)tvLabel.getBackground()).setColor(ContextCompat.getColor(vi.getContext(), R.color.black_transparent));

        if(type == 2){
            actions.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, capturing this position's map, so a recycled
            // row's button acts on its current entry.
            actions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the actions view matches, and it is the one this listener is attached
                    // to.
                    switch (v.getId()) {
                        case R.id.actions:
                            final Context context = v.getContext();
                            PopupMenu popup = new PopupMenu(context, v);
                            popup.getMenuInflater().inflate(R.menu.item_menu, popup.getMenu());
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        // Download is consumed with no further action.
                                        case R.id.action_download:
                                            return true;
                                        case R.id.delete_files:
                                            // form_id keys the Files and Temp URIs, while uid is
                                            // used to look up documents; both are read from the
                                            // same entry map.
                                            String formId = resultMap.get("form_id");
                                            // Delete files, if any
                                            context.getContentResolver().delete(SalesForceContract.Files.buildFileUri(formId), null,
                                                    null);
                                            context.getContentResolver().delete(SalesForceContract.Temp.buildTempUri(formId), null, null);

                                            String uid = resultMap.get("uid");
                                            // The database is opened only to read the documents
                                            // and is closed before the deletes. Those go through
                                            // the content resolver, one URI per document id.
                                            SalesForceDatabase db = new SalesForceDatabase(context).open();
                                            List<Document> docs = db.getDocuments(uid);
                                            db.close();
                                            for(Document doc : docs){
                                                context.getContentResolver().delete(SalesForceContract.Docs.buildDocUri("" + doc.getId()), null,
                                                        null);
                                            }
                                            return true;
                                        // Returning false leaves any other menu item unhandled
                                        // here.
                                        default:
                                            return false;
                                    }
                                }
                            });
                            popup.show();
                            break;
                    }
                }
            });
        }

        return vi;
    }
}
