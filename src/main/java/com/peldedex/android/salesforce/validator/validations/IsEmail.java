/*
 * A validation rule checking the whole field text against Android's stock e-mail address pattern,
 * with one fixed failure message.
 */
package com.peldedex.android.salesforce.validator.validations;

import android.content.Context;
import android.util.Patterns;

import com.peldedex.android.salesforce.validator.Validation;

/**
 * Rules "email=1" and "email==1": the text is an e-mail address.
 */
public class IsEmail extends Validation {

    private IsEmail() {
        super("Must be a valid email address");
    }

    public static IsEmail build(Context context) {
        return new IsEmail();
    }

    @Override
    public boolean isValid(String text) {
        // matches() needs the entire text to fit, so leading or trailing blanks fail.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
