/*
 * Builds a sign-in call. On failure it yields a GoogleSignInResult that carries only the status.
 * When it runs, it hands a zzh callback and the stored options to zzv.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class zzg extends zzm {
    Context zza;
    /**
     * Read only when the call runs, so it must be assigned before that point for those options to
     * be sent.
     */
    GoogleSignInOptions zzb;

    @Override
    protected final Result zza(Status status) {
        // The account slot is null, so callers get the status with no signed-in account.
        return new GoogleSignInResult(null, status);
    }

    @Override
    protected final void zza(Api.zzb client) throws RemoteException {
        ((zzv) ((zze) client).zzaf()).zza(new zzh(this), this.zzb);
    }

    protected zzg() {
        super(null);
    }
}
