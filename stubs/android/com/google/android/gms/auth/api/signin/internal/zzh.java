/*
 * Stand-in for a Google Sign-In internal (no sign-in service here): the callback of zzg's call.
 */
package com.google.android.gms.auth.api.signin.internal;

final class zzh {
    final zzg call;

    zzh(zzg call) {
        this.call = call;
    }
}
