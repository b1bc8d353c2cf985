/*
 * A validation rule requiring fewer than a given number of characters, a strict upper bound on the
 * field's text length.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "count<N": the text has fewer than N characters.
 */
public class Less extends Validation {

    private final int mCount;

    private Less(int count) {
        super("Must have fewer than " + count + " characters");
        mCount = count;
    }

    public static Less build(Context context, int count) {
        return new Less(count);
    }

    @Override
    public boolean isValid(String text) {
        // Strict: with count 5, "abcd" passes and "abcde" fails; count 0 fails every text.
        return text.length() < mCount;
    }
}
