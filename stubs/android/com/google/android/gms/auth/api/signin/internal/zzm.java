/*
 * Stand-in for a Google Sign-In internal (no sign-in service here), for the project's zzg and
 * zzi: a call that makes its result from a status and runs on a client.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class zzm {
    zzm(Object apiClient) {
    }

    protected abstract Result zza(Status status);

    protected abstract void zza(Api.zzb client) throws RemoteException;
}
