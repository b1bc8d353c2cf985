package com.peldedex.android.salesforce.validator;

/**
 * One rule checked against a field's text. Field runs its rules in order and keeps the message of
 * the first one that fails. Each rule's build(Context, ...) ignores the context: the messages are
 * plain text.
 */
public abstract class Validation {

    private final String mMessage;

    protected Validation(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public abstract boolean isValid(String text);
}
