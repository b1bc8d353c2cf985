package com.peldedex.android.salesforce.util;

import android.support.v7.app.AppCompatActivity;

/**
 * Helper bound to one activity; BaseActivity makes one for each screen and hands it out through
 * getLUtils().
 */
public class LUtils {

    protected AppCompatActivity mActivity;

    private LUtils(AppCompatActivity activity) {
        mActivity = activity;
    }

    public static LUtils getInstance(AppCompatActivity activity) {
        return new LUtils(activity);
    }
}
