package com.peldedex.android.salesforce.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A Spinner that picks several items. A tap opens a multi-choice dialog; OK shows the picked
 * items, comma separated, and passes the flags to the listener. Position 0 holds allText (nothing
 * picked) and position 1 the picked items, as FormFragment counts a spinner at 0 as empty.
 */
public class MultiSpinner extends Spinner {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> mItems;
    private boolean[] mSelected;
    private String mAllText;
    private MultiSpinnerListener mListener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
        mItems = items;
        mAllText = allText;
        mListener = listener;
        mSelected = new boolean[items.size()];
        showText(null);
    }

    @Override
    public boolean performClick() {
        // The dialog edits a copy, so closing it without OK keeps the previous choice.
        final boolean[] checked = mSelected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(mItems.toArray(new String[mItems.size()]), checked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checked[which] = isChecked;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelected = checked;
                        onItemsChosen();
                    }
                })
                .show();
        return true;
    }

    private void onItemsChosen() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < mItems.size(); i++) {
            if (mSelected[i]) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(mItems.get(i));
            }
        }
        showText(text.length() > 0 ? text.toString() : null);
        mListener.onItemsSelected(mSelected);
    }

    private void showText(String picked) {
        List<String> rows = new ArrayList<>();
        rows.add(mAllText);
        if (picked != null) {
            rows.add(picked);
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, rows));
        setSelection(rows.size() - 1);
    }
}
