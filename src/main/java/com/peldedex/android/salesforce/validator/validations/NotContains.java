/*
 * A validation rule that fails when the field's text contains a forbidden substring; it is the
 * negation of Contains, with a "Must not contain" message.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "contains!=X": the text does not contain X.
 */
public class NotContains extends Validation {

    private final String mValue;

    private NotContains(String value) {
        super("Must not contain " + value);
        mValue = value;
    }

    public static NotContains build(Context context, String value) {
        return new NotContains(value);
    }

    @Override
    public boolean isValid(String text) {
        // Case-sensitive: with value "x", the text "X" passes.
        return !text.contains(mValue);
    }
}
