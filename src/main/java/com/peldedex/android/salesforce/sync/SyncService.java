/*
 * Service the sync framework binds to: it loads SQLCipher's native libraries, builds one sync
 * adapter when created and returns that adapter's binder on each bind.
 */
package com.peldedex.android.salesforce.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.sqlcipher.database.SQLiteDatabase;

import static com.peldedex.android.salesforce.util.LogUtils.LOGD;

/**
 * Service that returns the SyncAdapter's binder.
 */
public class SyncService extends Service {
    private static final Object sSyncAdapterLock = new Object();
    private static String TAG = SyncService.class.getSimpleName();
    private SyncAdapter mSyncAdapter = null;


    @Override
    public void onCreate() {

        // The native libraries are loaded before the adapter is built, ahead of any database use.
        SQLiteDatabase.loadLibs(getApplicationContext());
        LOGD(TAG, "Service");
        synchronized (sSyncAdapterLock) {
            if (mSyncAdapter == null) {
                mSyncAdapter = new SyncAdapter(getApplicationContext(), false);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOGD(TAG, "Service");
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
