/*
 * Closes a Closeable quietly. Null is skipped, and any IOException from close() is swallowed.
 */
package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class zzp {
    public static void zza(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
