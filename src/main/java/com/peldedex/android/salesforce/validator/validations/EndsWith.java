/*
 * A validation rule that passes when the field's text ends with a fixed suffix, and fails with a
 * message such as "Must end with .com".
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "endswith=X": the text ends with X.
 */
public class EndsWith extends Validation {

    private final String mValue;

    private EndsWith(String value) {
        super("Must end with " + value);
        mValue = value;
    }

    public static EndsWith build(Context context, String value) {
        return new EndsWith(value);
    }

    @Override
    public boolean isValid(String text) {
        // Case-sensitive match; an empty suffix always passes.
        return text.endsWith(mValue);
    }
}
