/*
 * Stand-in for Google Sign-In's result (no sign-in service here), for the project's
 * com/google/android/gms files: the signed-in account, if any, with the call's status.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    private final Object account;
    private final Status status;

    public GoogleSignInResult(Object account, Status status) {
        this.account = account;
        this.status = status;
    }

    public Object getSignInAccount() {
        return account;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
