package com.peldedex.android.salesforce.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A vertical list of the CheckBoxes of one "multi" question. Enabling or disabling the group
 * does the same to every box in it.
 */
public class CheckboxGroupView extends LinearLayout {

    public CheckboxGroupView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }
}
