/*
 * A validation rule requiring the field's text to have exactly a given number of characters; Field
 * calls isValid with the EditText's current text.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rules "count==N" and "count=N": the text has exactly N characters.
 */
public class Equal extends Validation {

    private final int mCount;

    private Equal(int count) {
        super("Must have " + count + " characters");
        mCount = count;
    }

    public static Equal build(Context context, int count) {
        return new Equal(count);
    }

    @Override
    public boolean isValid(String text) {
        // Blanks count: with count 2, "ab " has length 3 and fails.
        return text.length() == mCount;
    }
}
