/*
 * Stand-in for a Google Sign-In internal (no sign-in service here): the callback of zzi's call.
 */
package com.google.android.gms.auth.api.signin.internal;

final class zzj {
    final zzi call;

    zzj(zzi call) {
        this.call = call;
    }
}
