/*
 * Stand-in for a Google Sign-In internal (no sign-in service here), for the project's zzg and
 * zzi: the sign-in service's two calls.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

interface zzv {
    void zza(zzh callback, GoogleSignInOptions options) throws RemoteException;

    void zzb(zzj callback, GoogleSignInOptions options) throws RemoteException;
}
