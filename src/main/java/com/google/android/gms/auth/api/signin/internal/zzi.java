/*
 * A call whose result is the bare Status. When run, it passes a zzj callback and the client's m_()
 * value to zzb on the zzv that zzaf() returns.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzi extends zzm {
    @Override
    protected final Result zza(Status status) {
        return status;
    }

    @Override
    protected final void zza(Api.zzb client) throws RemoteException {
        // Cast once into a local because both zzaf() and m_() are read from it.
        zze signInClient = (zze) client;
        ((zzv) signInClient.zzaf()).zzb(new zzj(this), signInClient.m_());
    }

    protected zzi() {
        super(null);
    }
}
