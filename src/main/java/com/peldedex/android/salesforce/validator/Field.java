package com.peldedex.android.salesforce.validator;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * An EditText with the rules its text must pass, e.g.
 * Field.using(editText).validate(NotEmpty.build(context)).
 */
public class Field {

    private final EditText mView;
    private final List<Validation> mValidations = new ArrayList<>();
    private String mMessage;

    private Field(EditText view) {
        mView = view;
    }

    public static Field using(EditText view) {
        return new Field(view);
    }

    public Field validate(Validation validation) {
        mValidations.add(validation);
        return this;
    }

    public EditText getView() {
        return mView;
    }

    /**
     * Runs the rules in the order they were added. Returns false at the first failure, whose
     * message getMessage then returns.
     */
    public boolean isValid() {
        String text = mView.getText().toString();
        for (Validation validation : mValidations) {
            if (!validation.isValid(text)) {
                mMessage = validation.getMessage();
                return false;
            }
        }
        mMessage = null;
        return true;
    }

    public String getMessage() {
        return mMessage;
    }
}
