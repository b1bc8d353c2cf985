package com.peldedex.android.salesforce.validator;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fields of one screen or form page. isValid checks them all and shows each failure on its
 * EditText.
 */
public class ValidatorForm {

    private final List<Field> mFields = new ArrayList<>();

    public ValidatorForm(Context context) {
        // The messages are plain text, so nothing is read from the context.
    }

    public void addField(Field field) {
        mFields.add(field);
    }

    /**
     * Removes every field added for this view (one is added per rule).
     */
    public void removeField(View view) {
        Iterator<Field> iterator = mFields.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getView() == view) {
                iterator.remove();
            }
        }
    }

    /**
     * Validates every field and returns true only if all pass. Old errors are cleared first; a
     * view with several failing fields shows the message of the first one added.
     */
    public boolean isValid() {
        for (Field field : mFields) {
            field.getView().setError(null);
        }
        boolean valid = true;
        for (Field field : mFields) {
            if (!field.isValid()) {
                valid = false;
                if (field.getView().getError() == null) {
                    field.getView().setError(field.getMessage());
                }
            }
        }
        return valid;
    }
}
