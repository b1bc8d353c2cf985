/*
 * A validation rule that passes when the field's text begins with a fixed prefix, with a failure
 * message such as "Must start with 07".
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "startswith=X": the text starts with X.
 */
public class StartsWith extends Validation {

    private final String mValue;

    private StartsWith(String value) {
        super("Must start with " + value);
        mValue = value;
    }

    public static StartsWith build(Context context, String value) {
        return new StartsWith(value);
    }

    @Override
    public boolean isValid(String text) {
        // Case-sensitive, with no trimming: a leading blank makes the check fail.
        return text.startsWith(mValue);
    }
}
