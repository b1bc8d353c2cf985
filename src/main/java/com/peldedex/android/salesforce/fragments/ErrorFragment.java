package com.peldedex.android.salesforce.fragments;

import android.support.v4.app.Fragment;

/**
 * Base fragment with hooks for showing an error and retrying.
 *
 */
public class ErrorFragment extends Fragment {


    /**
     * Default no-op hooks. Subclasses override them to swap views and reload.
     */
    protected void retry() {
    }

    protected void onRetry() {
    }

    protected void showError() {

    }
}
