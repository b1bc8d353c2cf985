/*
 * Each method compares the device's Build.VERSION.SDK_INT against one fixed API level. It returns
 * true when the device is at that level or newer.
 */
package com.google.android.gms.common.util;

import android.os.Build;

import com.google.android.gms.common.internal.Hide;

@Hide
public final class zzs {
    public static boolean zza() {
        // For example, a device at level 15 or higher gets true, and one at 14 gets false.
        return Build.VERSION.SDK_INT >= 15;
    }

    public static boolean zzb() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean zzd() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean zze() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean zzf() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean zzg() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean zzh() {
        return Build.VERSION.SDK_INT >= 24;
    }

    public static boolean zzi() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
