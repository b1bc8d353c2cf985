/*
 * Receives sync requests from the Android framework for the app's provider and hands each one to a
 * new SyncHelper. Any exception is logged and recorded in the SyncResult rather than thrown back
 * to the framework.
 */
package com.peldedex.android.salesforce.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import static com.peldedex.android.salesforce.util.LogUtils.LOGE;
import static com.peldedex.android.salesforce.util.LogUtils.LOGI;
import static com.peldedex.android.salesforce.util.LogUtils.makeLogTag;

/**
 * Runs the framework's syncs of the app's provider through SyncHelper.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = makeLogTag("SyncAdapter");
    private final Context mContext;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // account can be null here, so its name is read only when present.
        LOGI(TAG, "Beginning sync for account " + (account == null ? "null" : account.name));
        try {
            // A fresh SyncHelper is built for each sync from the context given at construction; no
            // helper state carries over between syncs.
            new SyncHelper(mContext).performSync(syncResult, account, extras);
        } catch (Exception e) {
            LOGE(TAG, "Error syncing data.", e);
            // Counting the failure as an I/O exception marks the SyncResult as a soft error, which
            // the framework may retry later instead of treating it as a hard failure.
            ++syncResult.stats.numIoExceptions;
        }
    }
}
