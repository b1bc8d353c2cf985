package com.peldedex.android.salesforce.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * The signed-in user as an AccountManager account (added explicitly, no password kept), which the
 * sync framework runs against, and the session token of the signed-in user, kept in preferences.
 */
public class AccountUtils {
    private static final String TAG = LogUtils.makeLogTag("AccountUtils");
    private static final String ACCOUNT_TYPE = "com.peldedex.android.salesforce.account";
    private static final String AUTHORITY = "com.peldedex.android.salesforce";
    private static final String PREF_ACTIVE_ACCOUNT = "pref_active_account";
    private static final String PREF_AUTH_TOKEN = "pref_auth_token";

    /**
     * Makes name the active account, adding it to AccountManager when missing.
     */
    public static void setActiveAccount(Context context, String name) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_ACTIVE_ACCOUNT, name).commit();
        getSyncAccount(context, name);
    }

    /**
     * The active account's name, or null before any login.
     */
    public static String getActiveAccountName(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_ACTIVE_ACCOUNT, null);
    }

    public static void setAuthToken(Context context, String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_AUTH_TOKEN, token).commit();
    }

    /**
     * The session token, "" when there is none.
     */
    public static String getAuthToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(PREF_AUTH_TOKEN, "");
    }

    /**
     * Forgets the session token (logout).
     */
    public static void invalidateAuth(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().remove(PREF_AUTH_TOKEN).commit();
    }

    /**
     * The active user's account, or null before any login.
     */
    public static Account getSyncAccount(Context context) {
        return getSyncAccount(context, getActiveAccountName(context));
    }

    /**
     * The account of the named user, added when missing and made syncable for the app's
     * provider; null for an empty name.
     */
    public static Account getSyncAccount(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        Account account = new Account(name, ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(context);
        if (!Arrays.asList(accountManager.getAccountsByType(ACCOUNT_TYPE)).contains(account)) {
            if (!accountManager.addAccountExplicitly(account, null, null)) {
                LogUtils.LOGE(TAG, "Could not add account " + name);
            }
        }
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        return account;
    }
}
