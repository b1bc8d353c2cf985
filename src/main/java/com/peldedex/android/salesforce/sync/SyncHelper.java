/*
 * Runs the account's sync for the app's content authority and keeps its periodic schedule.
 * requestManualSync asks for an expedited sync, cancelling any queued or running one, and can flag
 * it as user-data-only. performSync reads that flag back, picks its steps and, while the database
 * preference reads open, runs the report, lead and customer downloads in that order. Each download
 * checks connectivity first and stamps a sync success time in preferences. performSync finishes by
 * re-registering the 20-hour periodic sync through updateSyncInterval.
 */
package com.peldedex.android.salesforce.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.peldedex.android.salesforce.Constants;
import com.peldedex.android.salesforce.util.DataUtil;
import com.peldedex.android.salesforce.util.LogUtils;
import com.peldedex.android.salesforce.util.PrefUtils;
import com.peldedex.android.salesforce.util.UIUtils;

import java.io.IOException;

import static com.peldedex.android.salesforce.util.LogUtils.LOGD;
import static com.peldedex.android.salesforce.util.LogUtils.LOGE;
import static com.peldedex.android.salesforce.util.LogUtils.LOGI;

/**
 * Helper class for handling sync operations.
 */
public class SyncHelper {
    private static final String TAG = LogUtils.makeLogTag("SyncHelper");
    /**
     * Used for preferences, the current time and the connectivity service for as long as the
     * helper lives.
     */
    private Context mContext;


    public SyncHelper(Context context) {
        mContext = context;
    }


    /**
     * Requests an immediate sync of everything for the given account.
     */
    public static void requestManualSync(Account mChosenAccount) {
        // Asks for a full sync, so performSync uses its full step list.
        requestManualSync(mChosenAccount, false);
    }

    /**
     * Requests the SyncAdapter framework to sync immediately.
     *
     * @param mChosenAccount The account to sync.
     * @param userDataOnly   If true, will sync just reports, leads and customers; if false,
     *                       will run every sync step.
     */
    public static void requestManualSync(Account mChosenAccount, boolean userDataOnly) {
        LOGD(TAG, "requestManualSync.. userDataSyncOnly: " + userDataOnly);
        if (mChosenAccount != null) {
            LOGD(TAG, "Requesting manual sync for account " + mChosenAccount.name
                    + " userDataSyncOnly=" + userDataOnly);
            // Manual and expedited extras ask the platform to run this request now rather than on
            // its own schedule; the user-data-only key is the one performSync reads back.
            Bundle b = new Bundle();
            b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            if (userDataOnly) {
                b.putBoolean("com.peldedex.android.salesforce.EXTRA_SYNC_USER_DATA_ONLY", true);
            }

            // The account is made syncable with automatic sync on before the request, so the
            // request can run even for an account not yet enabled for this authority.
            ContentResolver.setSyncAutomatically(mChosenAccount, "com.peldedex.android.salesforce", true);
            ContentResolver.setIsSyncable(mChosenAccount, "com.peldedex.android.salesforce", 1);
            boolean pending = ContentResolver.isSyncPending(mChosenAccount, "com.peldedex.android.salesforce");
            if (pending) {
                LOGD(TAG, "Warning: sync is PENDING. Will cancel.");
            }
            boolean active = ContentResolver.isSyncActive(mChosenAccount, "com.peldedex.android.salesforce");
            if (active) {
                LOGD(TAG, "Warning: sync is ACTIVE. Will cancel.");
            }
            // A queued or running sync is cancelled so that this request, with its extras, takes
            // its place instead of waiting behind it.
            if (pending || active) {
                LOGD(TAG, "Cancelling previously pending/active sync.");
                ContentResolver.cancelSync(mChosenAccount, "com.peldedex.android.salesforce");
            }

            LOGD(TAG, "Requesting sync now.");
            ContentResolver.requestSync(mChosenAccount, "com.peldedex.android.salesforce", b);
        } else {
            LOGD(TAG, "Can't request manual sync -- no chosen account.");
        }
    }


    /**
     * Returns true when at least one step reported success; a step that throws is counted in the
     * result's stats and the loop goes on to the next step. With the user-data-only extra only
     * report, lead and customer run; the full list adds two more ids that have no case in the
     * switch and so run nothing. The schedule is refreshed at the end even when no step ran.
     */
    public boolean performSync(SyncResult syncResult, Account account, Bundle extras) {
        long lastAttemptTime = PrefUtils.getLastSyncAttemptedTime(mContext);
        long now = UIUtils.getCurrentTime(mContext);
        long timeSinceLastAttempt = now - lastAttemptTime;

        boolean uiInitiated = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        boolean userDataOnly = extras.getBoolean("com.peldedex.android.salesforce.EXTRA_SYNC_USER_DATA_ONLY", false);

        LOGI(TAG, "Performing sync for account: " + account);


        boolean success = false;
        // Stamped before any step runs, so the attempt is recorded even when a step throws or the
        // database is closed.
        PrefUtils.markSyncAttemptedNow(mContext);

        // decide what we will have to synchronize
        long totalElapsedTime = 0;
        long localExecTime;
        long ioExecTime;

        // which steps we have to execute?
        ioExecTime = System.currentTimeMillis();
        // Array order is run order: reports first, then leads, then customers.
        int[] whatToSync = userDataOnly ? new int[]{
                Sequence.SYNC_REPORT,
                Sequence.SYNC_LEAD,
                Sequence.SYNC_CUSTOMER

        } : new int[]{
                Sequence.LOCAL_SEARCH_INDEX_UPDATE,
                Sequence.SYNC_MISC,
                Sequence.SYNC_REPORT,
                Sequence.SYNC_LEAD,
                Sequence.SYNC_CUSTOMER
        };
        // When the preference reads closed, no step runs and success stays false.
        if (PrefUtils.getDbOpen(mContext)) {
            LOGD(TAG, "DB Open");
            for (int what : whatToSync) {
                try {
                    switch (what) {

                        case Sequence.SYNC_LEAD:
                            // The |= keeps success true once any step succeeds; a later false does
                            // not clear it.
                            success |= doLeadSync();
                            break;
                        case Sequence.SYNC_REPORT:
                            success |= doReportSync();
                            break;

                        case Sequence.SYNC_CUSTOMER:
                            // Once the customer fetch status is set, later syncs skip the customer
                            // download.
                            if (!PrefUtils.getCustomerFetchStatus(mContext)) {
                                success |= doCustomerSync();
                            }
                            break;
                    }
                } catch (AuthException ex) {
                    // Auth failures are counted apart from I/O failures; either way the loop
                    // continues with the next step.
                    ++syncResult.stats.numAuthExceptions;
                } catch (Exception ex) {
                    LOGE(TAG, "Error performing remote sync.", ex);
                    increaseIoExceptions(syncResult);
                }
            }
        } else {
            LOGD(TAG, "Db not Open");
        }
        // Wall time of the whole step loop, shown in the stats message.
        ioExecTime = System.currentTimeMillis() - ioExecTime;

        // time the post-sync chores
        localExecTime = System.currentTimeMillis();

        long localExecutionTime = System.currentTimeMillis() - localExecTime;
        totalElapsedTime = localExecutionTime + ioExecTime;

        // update stats
        int numOps = 0;
        if (syncResult != null && syncResult.stats != null) {
            syncResult.stats.numEntries += numOps;
            syncResult.stats.numUpdates += numOps;
        }

        // show debug message
        if (success) {
            final String statsMsg =
                    "SYNC STATS:\n" +
                            " *  Account synced: " + ((account == null) ? "null" : account.name) + "\n" +
                            " *  Content provider operations: " + numOps + "\n" +
                            " *  Remote sync took: " + ioExecTime + "ms\n" +
                            " *  Post-sync chores took: " + localExecutionTime + "ms\n" +
                            " *  Total time: " + totalElapsedTime + "ms\n";
            LOGD(TAG, statsMsg);
        }


        LOGI(TAG, "End of sync (" + (success ? "data changed" : "no data change") + ")");

        // forceRefresh is true, so the periodic sync is registered again after every run, whatever
        // interval is stored.
        updateSyncInterval(mContext, account, true);
        return success;
    }

    /**
     * Thrown to indicate that a sync request will not proceed because we cannot authenticate.
     */
    public static class AuthException extends RuntimeException {
    }

    /**
     * Step ids used in whatToSync and as case labels in performSync; the three used as labels must
     * stay distinct for the switch to compile.
     */
    interface Sequence {
        int SYNC_REPORT = 2;
        int SYNC_LEAD = 3;
        int SYNC_CUSTOMER = 4;
        int LOCAL_SEARCH_INDEX_UPDATE = 0;
        int SYNC_MISC = 1;
    }


    /**
     * Downloads the reports from the backend. Called on a worker thread.
     */
    private boolean doReportSync() throws IOException {
        boolean ok = false;


        // Offline returns false without throwing, so performSync counts no exception and the step
        // only reports no success.
        if (!isOnline()) {
            LOGD(TAG, "Not attempting remote sync because device is OFFLINE");
            return ok;
        }

        LOGD(TAG, "Starting report sync.");
        // A download that does not answer "OK", or that throws, is logged and rethrown, so
        // performSync counts it as an I/O exception and success is not marked.
        try {
            if (!"OK".equals(DataUtil.downloadReport(mContext))) {
                throw new IOException("Report download failed");
            }
        } catch (Exception ex) {
            LOGE(TAG, ex.getMessage());
            throw ex;
        }


        // Reached only after an "OK" reply; stamps the success time in preferences.
        PrefUtils.markSyncSucceededNow(mContext);
        ok = true;

        return ok;
    }

    /**
     * Asks the customer endpoint for customers starting at the index held in preferences. Returns
     * false only when offline; after a download that does not answer "Error" it returns true even
     * if the fetch status is still unset, and stamps the success time only once that status is
     * set.
     */
    private boolean doCustomerSync() throws IOException {
        boolean ok = false;


        if (!isOnline()) {
            LOGD(TAG, "Not attempting remote sync because device is OFFLINE");
            return ok;
        }

        LOGD(TAG, "Starting customers sync.");
        try {
            String urlToPost = Constants.CUSTOMER_DATA_URL;
            String user_id = PrefUtils.getUserId(mContext);
            String token = PrefUtils.getUserToken(mContext);
            int offset = PrefUtils.getMinCustomerId(mContext);
            // User id, token, a fixed version of 2 and the offset go in the query string; the
            // debug log that follows leaves the token out.
            urlToPost = urlToPost + "?user_id=" + user_id + "&token=" + token + "&version=2&index=" + offset;
            LOGD(TAG, Constants.CUSTOMER_DATA_URL + "?user_id=" + user_id + "&version=2&index=" + offset);
            // Only an exact "Error" reply counts as failure; any other reply is taken as a
            // completed download.
            if ("Error".equals(DataUtil.getUserCustomer(mContext, urlToPost, 1))) {
                throw new IOException("Customer download failed");
            }

        } catch (Exception ex) {
            LOGE(TAG, ex.getMessage());
            throw ex;
        }

        // Read again after the download; only when it is set is the success time stamped.
        if (PrefUtils.getCustomerFetchStatus(mContext)) {
            LOGD(TAG, "Fetched all customers");

            PrefUtils.markSyncSucceededNow(mContext);
        }
        ok = true;


        return ok;
    }

    /**
     * Same shape as doReportSync: offline returns false, a reply other than "OK" throws, and an
     * "OK" reply stamps the success time and returns true.
     */
    private boolean doLeadSync() throws IOException {
        boolean ok = false;


        if (!isOnline()) {
            LOGD(TAG, "Not attempting remote sync because device is OFFLINE");
            return ok;
        }

        LOGD(TAG, "Starting leads sync.");
        try {
            if (!"OK".equals(DataUtil.downloadLead(mContext))) {
                throw new IOException("Lead download failed");
            }
        } catch (Exception ex) {
            LOGE(TAG, ex.getMessage());
            throw ex;
        }


        PrefUtils.markSyncSucceededNow(mContext);
        ok = true;

        return ok;
    }


    /**
     * Online means an active network exists that is connected or still connecting; a connecting
     * network counts, so a step may still fail with an I/O error.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    /**
     * Checks for a null result or stats object before counting.
     */
    private void increaseIoExceptions(SyncResult syncResult) {
        if (syncResult != null && syncResult.stats != null) {
            ++syncResult.stats.numIoExceptions;
        }
    }

    /**
     * Returns the sync interval to use, a fixed 20 hours.
     *
     * @param context A context.
     * @return A recommended sync interval in milliseconds.
     */


    public static long calculateRecommendedSyncInterval(Context context) {

        // 3,600,000 ms per hour times 20 gives 72,000,000 ms.
        return DateUtils.HOUR_IN_MILLIS * 20;


    }

    /**
     * Updates the system sync interval. This is the period of time to wait between
     * syncs. The platform will take care of executing sync methods present
     * in syncable content providers on this interval.
     */
    public static void updateSyncInterval(Context context, Account account, boolean forceRefresh) {
        LOGD(TAG, "Checking sync interval for " + account);
        long recommendedSyncInterval = calculateRecommendedSyncInterval(context);
        long currentSyncInterval = PrefUtils.getCurSyncInterval(context);
        LOGD(TAG, "Recommended sync interval " + recommendedSyncInterval + ", current "
                + currentSyncInterval);
        // A stored interval that differs, or a forced refresh, re-registers the sync; otherwise
        // nothing changes.
        if (recommendedSyncInterval != currentSyncInterval || forceRefresh) {
            LOGD(TAG, "Setting up sync for account " + account + ", interval "
                    + recommendedSyncInterval + "ms");
            ContentResolver.setIsSyncable(account, "com.peldedex.android.salesforce", 1);
            ContentResolver.setSyncAutomatically(account, "com.peldedex.android.salesforce", true);
            // addPeriodicSync takes seconds, hence the division: 72,000,000 ms becomes 72,000 s. A
            // periodic sync with the same account, authority and extras replaces the earlier one
            // rather than adding a second.
            ContentResolver.addPeriodicSync(account, "com.peldedex.android.salesforce", new Bundle(),
                    recommendedSyncInterval / 1000L);
            // The millisecond value is stored so the next call compares against it.
            PrefUtils.setCurSyncInterval(context, recommendedSyncInterval);
        } else {
            LOGD(TAG, "No need to update sync interval.");
        }
    }
}
