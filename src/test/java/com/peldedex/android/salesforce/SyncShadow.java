package com.peldedex.android.salesforce;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's sync queue: Robolectric keeps requested syncs but has no isSyncPending; a requested
 * sync that nothing has run yet is pending.
 */
@Implements(ContentResolver.class)
public class SyncShadow extends ShadowContentResolver {
    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        Status status = getStatus(account, authority, false);
        return status != null && status.syncRequests > 0;
    }
}
