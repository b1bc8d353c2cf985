/*
 * Toggles a fragment between its list and an info view. showError hides the list, and retry
 * restores the list before calling the onRetry hook. Subclasses must assign both views before
 * either method runs.
 */
package com.peldedex.android.salesforce.fragments;

import android.view.View;
import android.widget.ListView;

/**
 * Specialization of {@link ErrorFragment} for list views.
 *
 */
public class ErrorListFragment extends ErrorFragment {

    protected ListView listView;
    protected View infoView;

    @Override
    protected void retry() {
        infoView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        onRetry();
    }


    @Override
    protected void showError() {
        infoView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
