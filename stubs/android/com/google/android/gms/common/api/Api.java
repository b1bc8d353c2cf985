/*
 * Stand-in for Google Play services' Api, for the project's com/google/android/gms files:
 * zzb is the client type that their calls are run on.
 */
package com.google.android.gms.common.api;

public final class Api {
    public interface zzb {
    }
}
