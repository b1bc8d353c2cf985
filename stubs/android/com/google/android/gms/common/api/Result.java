/*
 * Stand-in for Google Play services' Result, for the project's com/google/android/gms files.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
