package com.peldedex.android.salesforce.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader of the data behind a URL. Subclasses fetch in loadInBackground(); the result is kept
 * and handed back at once when the loader starts again, until it is reset.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {
    protected final String mUrl;
    private T mData;

    public AsyncLoader(Context context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
