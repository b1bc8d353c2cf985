/*
 * A validation rule rejecting text that is empty or only whitespace, with a fixed "Field cannot be
 * empty" message.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Passes when the text holds more than blanks.
 */
public class NotEmpty extends Validation {

    private NotEmpty() {
        super("Field cannot be empty");
    }

    public static NotEmpty build(Context context) {
        return new NotEmpty();
    }

    @Override
    public boolean isValid(String text) {
        // trim() strips spaces and control characters, so "   " fails.
        return text.trim().length() > 0;
    }
}
