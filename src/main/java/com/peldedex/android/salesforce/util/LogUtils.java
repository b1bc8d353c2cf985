/*
 * Thin wrappers over android.util.Log, one per level, with and without a Throwable. Each class
 * builds its tag once with makeLogTag and passes it to every call, so each tag stays within the
 * length limit.
 */
package com.peldedex.android.salesforce.util;

import android.util.Log;

/**
 * Logging helpers over android.util.Log, used with a class tag.
 */
public class LogUtils {
    // Tags longer than this are refused by Log.isLoggable on older platforms.
    private static final int MAX_LOG_TAG_LENGTH = 23;

    public static String makeLogTag(String str) {
        // Names longer than 23 characters are cut, e.g. a 30-character class name keeps only its
        // first 23; shorter names pass through unchanged.
        return str.length() > MAX_LOG_TAG_LENGTH ? str.substring(0, MAX_LOG_TAG_LENGTH) : str;
    }

    public static void LOGD(final String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
        Log.d(tag, message, cause);
    }

    public static void LOGI(final String tag, String message) {
        Log.i(tag, message);
    }

    public static void LOGW(final String tag, String message) {
        Log.w(tag, message);
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        Log.w(tag, message, cause);
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, message);
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
