/*
 * A validation rule accepting only one exact text, the counterpart of NotValue, failing with "Must
 * be" plus that text.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "value=X": the text is exactly X.
 */
public class Value extends Validation {

    private final String mValue;

    private Value(String value) {
        super("Must be " + value);
        mValue = value;
    }

    public static Value build(Context context, String value) {
        return new Value(value);
    }

    @Override
    public boolean isValid(String text) {
        // Exact, case-sensitive comparison; blanks around the text make it fail.
        return text.equals(mValue);
    }
}
