/*
 * A validation rule rejecting text of exactly one given length; any other length, shorter or
 * longer, passes.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "count!=N": the text does not have exactly N characters.
 */
public class NotEqual extends Validation {

    private final int mCount;

    private NotEqual(int count) {
        super("Must not have " + count + " characters");
        mCount = count;
    }

    public static NotEqual build(Context context, int count) {
        return new NotEqual(count);
    }

    @Override
    public boolean isValid(String text) {
        // With count 4, "abc" and "abcde" pass, and "abcd" fails.
        return text.length() != mCount;
    }
}
