package com.peldedex.android.salesforce.util;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * A ContentObserver that gathers a burst of changes into one callback on the main thread, fired
 * THROTTLE_DELAY_MS after the first change of the burst: at most one callback per interval.
 */
public class ThrottledContentObserver extends ContentObserver {
    private static final long THROTTLE_DELAY_MS = 1000;

    public interface Callbacks {
        void onThrottledContentObserverFired();
    }

    private final Handler mHandler;
    private final Callbacks mCallbacks;
    // Read and written on the main thread only: onChange is delivered through mHandler.
    private boolean mPending;

    private final Runnable mFire = new Runnable() {
        @Override
        public void run() {
            mPending = false;
            mCallbacks.onThrottledContentObserverFired();
        }
    };

    public ThrottledContentObserver(Callbacks callbacks) {
        this(new Handler(Looper.getMainLooper()), callbacks);
    }

    private ThrottledContentObserver(Handler handler, Callbacks callbacks) {
        super(handler);
        mHandler = handler;
        mCallbacks = callbacks;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!mPending) {
            mPending = true;
            mHandler.postDelayed(mFire, THROTTLE_DELAY_MS);
        }
    }

    /**
     * Drops a callback that is waiting to fire. Call on the main thread.
     */
    public void cancelPendingCallback() {
        mHandler.removeCallbacks(mFire);
        mPending = false;
    }
}
