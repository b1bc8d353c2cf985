/*
 * Stand-in for a Google Sign-In internal (no sign-in service here), for the project's zzg and
 * zzi: the sign-in client, with its service and its options.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

abstract class zze implements Api.zzb {
    abstract Object zzaf();

    abstract GoogleSignInOptions m_();
}
