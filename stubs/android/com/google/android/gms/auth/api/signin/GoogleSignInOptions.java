/*
 * Stand-in for Google Sign-In's options (no sign-in service here), for the project's
 * com/google/android/gms files.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
}
