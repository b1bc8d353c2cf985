package com.peldedex.android.salesforce.util;

import android.content.Context;

public class UIUtils {
    /**
     * The current wall-clock time in milliseconds; sync timestamps in PrefUtils use it.
     */
    public static long getCurrentTime(final Context context) {
        return System.currentTimeMillis();
    }
}
