/*
 * Stand-in for Google Play services' Hide marker, for the project's com/google/android/gms files.
 */
package com.google.android.gms.common.internal;

public @interface Hide {
}
