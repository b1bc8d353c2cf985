package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "range=a,b": the text is a number from a to b, both included. Text that is not a number
 * fails.
 */
public class InRange extends Validation {

    private final int mMin;
    private final int mMax;

    private InRange(int min, int max) {
        super("Must be between " + min + " and " + max);
        mMin = min;
        mMax = max;
    }

    public static InRange build(Context context, int min, int max) {
        return new InRange(min, max);
    }

    @Override
    public boolean isValid(String text) {
        try {
            double number = Double.parseDouble(text.trim());
            return (number >= mMin) && (number <= mMax);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
