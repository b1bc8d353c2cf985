/*
 * A validation rule that passes when the field's text contains a fixed substring; its failure
 * message names that substring, e.g. "Must contain @".
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "contains=X": the text contains X.
 */
public class Contains extends Validation {

    private final String mValue;

    private Contains(String value) {
        super("Must contain " + value);
        mValue = value;
    }

    public static Contains build(Context context, String value) {
        return new Contains(value);
    }

    @Override
    public boolean isValid(String text) {
        // Case-sensitive; an empty value always passes.
        return text.contains(mValue);
    }
}
