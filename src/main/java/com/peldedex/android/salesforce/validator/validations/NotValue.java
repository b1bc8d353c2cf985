/*
 * A validation rule rejecting one exact forbidden text; the failure message quotes that text.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "value!=X": the text is anything but X.
 */
public class NotValue extends Validation {

    private final String mValue;

    private NotValue(String value) {
        super("Must not be " + value);
        mValue = value;
    }

    public static NotValue build(Context context, String value) {
        return new NotValue(value);
    }

    @Override
    public boolean isValid(String text) {
        // Exact, case-sensitive comparison without trimming: with value "none", both "None" and "
        // none" pass.
        return !text.equals(mValue);
    }
}
