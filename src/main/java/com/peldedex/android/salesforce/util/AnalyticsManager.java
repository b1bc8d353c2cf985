package com.peldedex.android.salesforce.util;

/**
 * Screen views and events of the app. No analytics service is attached: they go to the log.
 */
public class AnalyticsManager {
    private static final String TAG = LogUtils.makeLogTag("AnalyticsManager");

    public static void sendScreenView(String screenName) {
        LogUtils.LOGD(TAG, "Screen view: " + screenName);
    }

    public static void sendEvent(String category, String action, String label) {
        LogUtils.LOGD(TAG, "Event: " + category + " / " + action + " / " + label);
    }
}
