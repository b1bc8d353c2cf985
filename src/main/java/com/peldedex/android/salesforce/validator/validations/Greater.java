/*
 * A validation rule requiring more than a given number of characters; the bound is strict, so a
 * minimum length is built with one less.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rule "count>N": the text has more than N characters.
 */
public class Greater extends Validation {

    private final int mCount;

    private Greater(int count) {
        super("Must have more than " + count + " characters");
        mCount = count;
    }

    public static Greater build(Context context, int count) {
        return new Greater(count);
    }

    @Override
    public boolean isValid(String text) {
        // Strict: with count 3, "abc" fails and "abcd" passes.
        return text.length() > mCount;
    }
}
