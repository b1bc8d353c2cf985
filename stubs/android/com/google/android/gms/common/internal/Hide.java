/*
 * Stand-in for Google Play services' Hide marker, for the first commit's com/google/android/gms files.
 */
package com.google.android.gms.common.internal;

public @interface Hide {
}
