/*
 * Reads and writes single values in the app's default SharedPreferences, one key per getter and
 * setter, so every caller holding any Context of the app sees the same persisted store across
 * restarts. No state is kept in the class: each method fetches the default preferences again and
 * touches exactly one key. Setters write through commit(), which blocks the calling thread until
 * the change reaches disk and returns a success flag that is discarded here. Getters never fail on
 * a missing key but return a per-key default, which callers must read as "not set".
 */
package com.peldedex.android.salesforce.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * A static-only holder; the key strings are repeated inline in each getter and setter, so a
 * renamed key must be changed in both methods of its pair or the getter will silently return its
 * default.
 */
public class PrefUtils {
    /**
     * Returns "" when no id was stored, so an empty id and an unset id look the same to callers.
     */
    public static String getUserId(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("userid", "");
    }

    public static void setUserId(Context context, String userId) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Passing null to putString removes the key, so a later getUserId returns "" rather than
        // null.
        sp.edit().putString("userid", userId).commit();
    }

    public static String getUserToken(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Like the user id, an absent token comes back as "", so callers can test isEmpty()
        // without a null check.
        return sp.getString("token", "");
    }

    public static void setUserToken(Context context, String token) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("token", token).commit();
    }

    public static String getUsername(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("username", "");
    }

    public static void setUsername(Context context, String username) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("username", username).commit();
    }

    public static boolean getDocTypeFound(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setDocTypeFound(context, true) has been committed.
        return sp.getBoolean("pref_doc_type_found", false);
    }

    public static void setDocTypeFound(Context context, boolean doctypefound) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_doc_type_found", doctypefound).commit();
    }

    public static void setPrefixes(Context context, String prefixes) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored verbatim as one string; any splitting into separate prefixes is left to whoever
        // reads the key.
        sp.edit().putString("pref_prefixes", prefixes).commit();
    }

    public static String getEmail(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("email", "");
    }

    public static void setEmail(Context context, String email) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("email", email).commit();
    }

    public static int getCustomerId(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Default 0 stands for "no customer"; if this key had been written with a different type,
        // getInt throws ClassCastException instead of returning the default.
        return sp.getInt("customerid", 0);
    }

    public static void setCustomerId(Context context, int customerId) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("customerid", customerId).commit();
    }
    
    public static int getLeadId(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Same convention as the customer id: 0 means no lead id was stored.
        return sp.getInt("leadid", 0);
    }

    public static void setLeadId(Context context, int leadId) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("leadid", leadId).commit();
    }

    public static String getPassphrase(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("pref_passphrase", "");
    }

    public static void setPassphrase(Context context, String passphrase) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("pref_passphrase", passphrase).commit();
    }

    public static void setLatitude(Context context, String latitude) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Coordinates are kept as text, so whatever precision the caller formatted is preserved
        // and any reader must parse the string back to a number.
        sp.edit().putString("latitude", latitude).commit();
    }

    public static void setLongitude(Context context, String longitude) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("longitude", longitude).commit();
    }
    
    public static long getLastSyncAttemptedTime(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no attempt was ever recorded, so a caller computing now minus this value
        // gets the whole current time, for example 1,000,000 - 0 = 1,000,000, and any interval
        // check passes on first run.
        return sp.getLong("pref_last_sync_attempted", 0);
    }

    public static void markSyncAttemptedNow(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The timestamp comes from UIUtils.getCurrentTime(context), so comparisons against it
        // should use that same source rather than another clock.
        sp.edit().putLong("pref_last_sync_attempted", UIUtils.getCurrentTime(context)).commit();
    }

    public static void markSyncSucceededNow(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept under its own key, separate from the attempted time, so an attempt that never
        // reaches this call leaves the succeeded time older than the attempted one.
        sp.edit().putLong("pref_last_sync_succeeded", UIUtils.getCurrentTime(context)).commit();
    }
    
    public static long getCurSyncInterval(Context context) {       
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no interval was ever set, which a caller must handle before using it as a delay.
        return sp.getLong("pref_cur_sync_interval", 0);
    }
    public static void setCurSyncInterval(Context context, long interval) {       
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putLong("pref_cur_sync_interval", interval).commit();
    }

    public static boolean isAnalyticsEnabled(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true: analytics count as enabled unless the key was explicitly stored as
        // false.
        return sp.getBoolean("pref_analytics_enabled", true);
    }

    public static String getUpdateTimestamp(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is the string "0", not "", so a caller parsing it with Long.parseLong gets 0
        // instead of a NumberFormatException.
        return sp.getString("pref_update_timestamp", "0");
    }

    public static void setUpdateTimestamp(Context context, String timestamp) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("pref_update_timestamp", timestamp).commit();
    }
    
    public static String getProduct(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Same "0" default as the update timestamp, keeping an unset product parseable as a
        // number.
        return sp.getString("pref_product", "0");
    }

    public static void setProduct(Context context, String product) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("pref_product", product).commit();
    }
    
    public static boolean getDbOpen(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Persisted rather than held in memory, so a process that dies after setDbOpen(context,
        // true) leaves the flag true at the next launch.
        return sp.getBoolean("pref_db_open", false);
    }

    public static void setDbOpen(Context context, boolean open) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_db_open", open).commit();
    }
    
    public static String getClockinDate(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The date is kept as text in whatever format the caller wrote; "" means no clock-in is
        // stored.
        return sp.getString("pref_clockin_date", "");
    }

    public static void setClockinDate(Context context, String clockindate) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("pref_clockin_date", clockindate).commit();
    }

    public static boolean isFirstTime(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so this returns true only after markFirstTime has committed, not on a
        // fresh install.
        return sp.getBoolean("pref_first_time", false);
    }

    public static void markFirstTime(Context context) {
    	// markFirstTime and clearFirstTime both delegate to setFirstTime, so the key string is
    	// written in a single place.
    	setFirstTime(context, true);
    }
    
    public static void clearFirstTime(Context context) {
    	setFirstTime(context, false);
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_first_time", firstTime).commit();
    }
    
    public static int getCheckboxIndex(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to -1 so that "nothing selected" cannot be confused with a valid first index of
        // 0.
        return sp.getInt("pref_checkbox_index", -1);
    }
    
    public static void setCheckboxIndex(Context context, int index) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_checkbox_index", index).commit();
    }
    
    public static int getCheckboxStatus(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Also defaults to -1, letting callers tell an unset status from a stored status of 0.
        return sp.getInt("pref_checkbox_status", -1);
    }
    
    public static void setCheckboxStatus(Context context, int status) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_checkbox_status", status).commit();
    }
    
    public static String getOptionMap(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty map means no option map has been stored.
        return sp.getString("pref_option_map", "{}");
    }
    
    public static void setOptionMap(Context context, String optionMap) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString("pref_option_map", optionMap).commit();
    }
    
    public static int getMinCustomerId(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Default 0; the minimum and maximum are stored under independent keys and nothing here
        // keeps the minimum at or below the maximum.
        return sp.getInt("pref_min_customer_id", 0);
    }
    
    public static void setMinCustomerId(Context context, int id) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_min_customer_id", id).commit();
    }
    
    public static int getMaxCustomerId(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Also defaults to 0, so with neither bound stored both getters return 0 and the range is
        // a single value.
        return sp.getInt("pref_max_customer_id", 0);
    }

    public static void setMaxCustomerId(Context context, int id) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt("pref_max_customer_id", id).commit();
    }
    
    public static boolean getCustomerFetchStatus(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // False until setCustomerFetchStatus(context, true) has been committed.
        return sp.getBoolean("pref_customer_fetch_status", false);
    }
    
    public static void setCustomerFetchStatus(Context context, boolean status) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_customer_fetch_status", status).commit();
    }
    
    public static boolean getCustomerSyncStatus(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Held under a key distinct from the fetch status, so the fetch and sync flags can be set
        // and cleared independently.
        return sp.getBoolean("pref_customer_sync_status", false);
    }
    
    public static void setCustomerSyncStatus(Context context, boolean status) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("pref_customer_sync_status", status).commit();
    }
    
}
